package cc.miterio.wioi.ir.core;

import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.wifioutlet.core.HardwareVersionCheck;

/** HardwareVersionCheck for the IR transponder firmware (Constant.IR_HARDWARE_VERSION_ULR, type 2). */
public class IrHardwareVersionCheck extends HardwareVersionCheck {
	public IrHardwareVersionCheck(String firmwareVersion) {
		super(firmwareVersion, Constant.IR_HARDWARE_VERSION_ULR, 2);
	}
}
