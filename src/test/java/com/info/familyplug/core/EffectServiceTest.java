/*
 * Checks the titles and filter types of EffectService's local filters, in order; the two lists
 * pair by position, so Original is NORMAL and Fresh is ACV_QINGXIN.
 */
package com.info.familyplug.core;

import static org.junit.Assert.assertEquals;

import com.info.familyplug.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EffectServiceTest extends AppTestCase {

	@Test
	public void listsTheNamedFilters() {
		List<String> names = new ArrayList<>();
		List<GPUImageFilterTools.FilterType> types = new ArrayList<>();
		// Titles and types are collected in one pass, so the two expected strings line up entry
		// for entry.
		for (FilterEffect filter : EffectService.getInst(app()).getLocalFilters()) {
			names.add(filter.getTitle());
			types.add(filter.getType());
		}
		assertEquals("[Original, Ambiguous, Yolk, Reminiscence, Film, Lovely, Lonely, Heart Warming, Vignette, Fresh]",
				names.toString());
		assertEquals("[NORMAL, ACV_AIMEI, ACV_DANHUANG, ACV_HUAIJIU, ACV_JIAOPIAN, ACV_KEAI, ACV_LOMO, ACV_NUANXIN, "
				+ "ACV_WENNUAN, ACV_QINGXIN]", types.toString());
	}
}
