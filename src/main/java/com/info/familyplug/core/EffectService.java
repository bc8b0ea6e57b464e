/*
 * Provides one shared EffectService through getInst and, from it, the list of built-in image
 * filters with their localized names. getInst creates the instance once with double-checked
 * locking and keeps the context in a static field. getLocalFilters reads string resources through
 * that stored context, so getInst must be called first.
 */
package com.info.familyplug.core;

import android.content.Context;

import com.info.familyplug.R;

import java.util.ArrayList;
import java.util.List;

public class EffectService {

	static Context context;
	private static EffectService mInstance = null;

	private EffectService(Context context) {
		EffectService.context = context;
	}

	public static EffectService getInst(Context con) {
		if (mInstance == null) {
			synchronized (EffectService.class) {
				if (mInstance == null) {
					mInstance = new EffectService(con);
				}
				// The context is replaced only on calls that find no instance at the outer check,
				// so later calls keep the earlier context.
				context = con;
			}
		}
		return mInstance;
	}

	public List<FilterEffect> getLocalFilters() {
	    // Each call builds a new list of ten filters, starting with NORMAL, and passes 0 as the
	    // third argument for every entry.
	    List<FilterEffect> localFilters = new ArrayList<>();
		localFilters.add(new FilterEffect(context.getString(R.string.original), GPUImageFilterTools.FilterType.NORMAL, 0));
		localFilters.add(new FilterEffect(context.getString(R.string.ambiguous), GPUImageFilterTools.FilterType.ACV_AIMEI, 0));
		localFilters.add(new FilterEffect(context.getString(R.string.yolk), GPUImageFilterTools.FilterType.ACV_DANHUANG, 0));
		localFilters.add(new FilterEffect(context.getString(R.string.Reminiscence), GPUImageFilterTools.FilterType.ACV_HUAIJIU, 0));
		localFilters.add(new FilterEffect(context.getString(R.string.Film), GPUImageFilterTools.FilterType.ACV_JIAOPIAN, 0));
		localFilters.add(new FilterEffect(context.getString(R.string.Lovely), GPUImageFilterTools.FilterType.ACV_KEAI, 0));
		localFilters.add(new FilterEffect(context.getString(R.string.Lonely), GPUImageFilterTools.FilterType.ACV_LOMO, 0));
		localFilters.add(new FilterEffect(context.getString(R.string.heart_warming), GPUImageFilterTools.FilterType.ACV_NUANXIN, 0));
		localFilters.add(new FilterEffect(context.getString(R.string.Vignette), GPUImageFilterTools.FilterType.ACV_WENNUAN, 0));
		localFilters.add(new FilterEffect(context.getString(R.string.fresh), GPUImageFilterTools.FilterType.ACV_QINGXIN, 0));
		return localFilters;
	}
}
