/*
 * Callback contract for handing an untyped result, marked by an int tag.
 */
package com.vc.wallpaper.ui.interfaces;

public interface IBindData {
	void bindData(int tag, Object result);
}
