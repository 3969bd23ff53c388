package com.gardelia.app.user;

import lombok.Getter;
import lombok.Setter;

/**
 * Adds terminal model and OS version to a trace. Lombok generates the accessors.
 */
public class UserTraceEx extends UserTrace {
	/**
	 * 判断名称和版本
	 * 例(如HTC G7): htc android runtime 2.3.3  & android os 2.3.3
	 * 例(如Galaxy): huawei t8510
	 * 例(如模拟器): generic nexus primary 4.0.3 & android os 4.0.3
	 */
	
	@Getter @Setter
	private String osVersion;
	@Getter @Setter
	private String termModel;
}
