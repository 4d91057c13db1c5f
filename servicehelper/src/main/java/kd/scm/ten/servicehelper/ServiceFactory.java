/*
 * Resolves a service name to an implementation class name through a static table filled once when
 * the class loads, then has TypesContainer create an instance of that class. Names not in the
 * table raise a RuntimeException with a localized message.
 */
package kd.scm.ten.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * @description service工厂
 *
 */
public class ServiceFactory {

	/**
	 * Keys are the names passed to getService, and values are fully qualified class names.
	 */
	private static Map<String, String> serviceMap = new HashMap<String, String>();

	static {
		// 服务名与实现类的映射
		serviceMap.put("ITenInvitationService", "kd.scm.ten.business.basedata.serviceImpl.TenInvitationServiceImpl");
		serviceMap.put("MyTenderRoundsService", "kd.scm.ten.mservice.bill.MyTenderRoundsServiceImpl");
	}

	/**
	 * 按服务名获取服务实现实例
	 *
	 * @param serviceName 服务名
	 * @return 服务实现实例
	 */
	public static Object getService(String serviceName) {

		String className = ServiceFactory.serviceMap.get(serviceName);
		// An unmapped name, including null, stops here before any instantiation is tried.
		if (null == className) {
			throw new RuntimeException(String.format(ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_1", "scm-ten-servicehelper", new Object[0]), serviceName));
		}

		// 实例化
		return TypesContainer.createInstance(className);
	}

}
