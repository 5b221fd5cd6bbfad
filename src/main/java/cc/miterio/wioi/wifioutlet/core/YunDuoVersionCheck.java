package cc.miterio.wioi.wifioutlet.core;

import cc.miterio.wioi.constants.Constant;

/** HardwareVersionCheck for the Yunduo firmware (Constant.YUNDUO_VERSION_ULR, type 3). */
public class YunDuoVersionCheck extends HardwareVersionCheck {
	public YunDuoVersionCheck(String firmwareVersion) {
		super(firmwareVersion, Constant.YUNDUO_VERSION_ULR, 3);
	}
}
