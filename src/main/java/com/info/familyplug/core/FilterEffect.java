package com.info.familyplug.core;

/**
 * One entry of EffectService's filter list: the name shown, the filter type and its strength.
 */
public class FilterEffect {
	private String title;
	private GPUImageFilterTools.FilterType type;
	private int degree;

	public FilterEffect(String title, GPUImageFilterTools.FilterType type, int degree) {
		this.title = title;
		this.type = type;
		this.degree = degree;
	}

	public String getTitle() {
		return title;
	}

	public GPUImageFilterTools.FilterType getType() {
		return type;
	}

	public int getDegree() {
		return degree;
	}
}
