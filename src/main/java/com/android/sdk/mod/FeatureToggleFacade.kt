/*
 * Gives callers one object for setting switches on the FeatureSwitch singleton, plus one flag
 * stored through LauncherSP. Most methods write a fixed value, so each turns its switch only one
 * way. setFeatureEight and setFeatureNineteen pass the caller's value through. No state is kept
 * here: every call writes straight through, so the last write to a switch wins.
 */
package com.android.sdk.mod

import com.android.sdk.mod.utils.LauncherSP
import reporting.FeatureSwitch
import sdk.facade.SdkManager

/**
 * This class is the facade of Feature Toggle to provide a unified interface for calling.
 */
object FeatureToggleFacade {
	fun disableFeatureOne() {
		// Writes false without reading the current value, and no method in this object can turn
		// feature one back on.
		FeatureSwitch.instance.setFeatureOne(false)
	}

	fun enableFeatureTwo() {
		FeatureSwitch.instance.setFeatureTwo(true)
	}

	fun disableFeatureThree() {
		FeatureSwitch.instance.setFeatureThree(false)
	}

	fun disableFeatureFour() {
		FeatureSwitch.instance.setFeatureFour(false)
	}

	fun disableFeatureFive() {
		FeatureSwitch.instance.setFeatureFive(false)
	}

	fun disableFeatureSix() {
		FeatureSwitch.instance.setFeatureSix(false)
	}

	fun disableFeatureSeven() {
		FeatureSwitch.instance.setFeatureSeven(false)
	}

	/** @noinspection SpellCheckingInspection */
	@Deprecated(level = DeprecationLevel.WARNING, message = "海外项目正式版本，不建议调用此函数")
	fun setFeatureEight(b: Boolean) {
		// Unlike its neighbours, this can both enable and disable feature eight.
		FeatureSwitch.instance.setFeatureEight(b)
	}

	fun disableFeatureNine() {
		FeatureSwitch.instance.setFeatureNine(false)
	}

	fun enableFeatureTen() {
		FeatureSwitch.instance.setFeatureTen(true)
	}

	fun disableFeatureEleven() {
		FeatureSwitch.instance.setFeatureEleven(false)
	}

	fun disableFeatureTwelve() {
		FeatureSwitch.instance.setFeatureTwelve(false)
	}

	fun disableFeatureThirteen() {
		FeatureSwitch.instance.setFeatureThirteen(false)
	}

	fun disableFeatureFourteen() {
		FeatureSwitch.instance.setFeatureFourteen(false)
	}

	fun enableFeatureFifteen() {
		FeatureSwitch.instance.setFeatureFifteen(true)
	}

	fun disableFeatureSixteen() {
		FeatureSwitch.instance.setFeatureSixteen(false)
	}

	fun disableFeatureSeventeen() {
		FeatureSwitch.instance.setFeatureSeventeen(false)
	}

	@Deprecated(level = DeprecationLevel.WARNING, message = "不展示隐藏弹窗，只能在StartActivity的onCreateNew调用")
	fun suppressPopupOnStart() {
		// Any Throwable from LauncherSP, including Errors, is printed and swallowed, so the caller
		// cannot tell whether the flag was stored.
		try {
			LauncherSP.setAgreementUserDialogShowed()
		} catch (t: Throwable) {
			t.printStackTrace()
		}
	}

	fun disableFeatureEighteen() {
		FeatureSwitch.instance.setFeatureEighteen(false)
	}

	fun disableFeatureTwenty() {
		FeatureSwitch.instance.setFeatureTwenty(false)
	}

	fun disableFeatureTwentyOne() {
		FeatureSwitch.instance.setFeatureTwentyOne(false)
	}

	fun disableFeatureTwentyTwo() {
		FeatureSwitch.instance.setFeatureTwentyTwo(false)
	}

	fun disableFeatureTwentyThree() {
		FeatureSwitch.instance.setFeatureTwentyThree(false)
	}

	fun disableFeatureTwentyFour() {
		FeatureSwitch.instance.setFeatureTwentyFour(false)
	}

	fun disableFeatureTwentyFive() {
		FeatureSwitch.instance.setFeatureTwentyFive(false)
	}

	fun disableFeatureTwentySix() {
		FeatureSwitch.instance.setFeatureTwentySix(false)
	}

	fun disableFeatureTwentySeven() {
		FeatureSwitch.instance.setFeatureTwentySeven(false)
	}

	fun setFeatureNineteen(b: Boolean) {
		FeatureSwitch.instance.setFeatureNineteen(b)
		// initBehavior runs only when enabling. Passing false later does not undo it, and passing
		// true twice calls it twice.
		if (b) {
			SdkManager.instance.initBehavior()
		}
	}
}
