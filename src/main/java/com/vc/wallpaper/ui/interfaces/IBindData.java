package com.vc.wallpaper.ui.interfaces;

public abstract interface IBindData {
	void bindData(int position, Object item);  
}
