/*
 * A single callback for one tap, with no arguments passed to it.
 */
package com.smart.interface_;

/**
 * 单击回调
 */
public interface SingleTapListener {
	void singleTap();
}
