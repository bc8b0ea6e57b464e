package com.info.familyplug.core;

/**
 * The photo filters that EffectService offers; the ACV_ types are tone curves.
 */
public class GPUImageFilterTools {

	public enum FilterType {
		NORMAL, ACV_AIMEI, ACV_DANHUANG, ACV_HUAIJIU, ACV_JIAOPIAN, ACV_KEAI, ACV_LOMO,
		ACV_NUANXIN, ACV_QINGXIN, ACV_WENNUAN
	}
}
