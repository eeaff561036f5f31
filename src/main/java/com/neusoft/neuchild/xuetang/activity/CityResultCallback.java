/*
 * Handles the school list after a city change exactly like SchoolListCallback.
 */
package com.neusoft.neuchild.xuetang.activity;

/**
 * 换城市后的学校列表返回，同 SchoolListCallback
 */
class CityResultCallback extends SchoolListCallback {

	CityResultCallback(SwitchSchool act) {
		super(act);
	}
}
