package com.gardelia.app.user;

import lombok.Getter;
import lombok.Setter;

/**
 * Which page of which app version a device opened, and where. Lombok generates the accessors.
 */
public class UserTrace {
	@Getter @Setter
	private String appName;
	@Getter @Setter
	private String appVersion;
	@Getter @Setter
	private String deviceId;
	@Getter @Setter
	private String functionPage;
	@Getter @Setter
	private double latitude;
	@Getter @Setter
	private double longtitude;
}
