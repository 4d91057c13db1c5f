// Stand-in for the host platform's API, kept in memory: only what this project calls.
package kd.bos.entity;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }
}
