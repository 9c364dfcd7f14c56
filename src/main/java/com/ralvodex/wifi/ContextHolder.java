package com.ralvodex.wifi;

import android.content.Context;

public class ContextHolder {

	private Context context;

	public ContextHolder(Context context) {
		this.context = context;

	}

}
