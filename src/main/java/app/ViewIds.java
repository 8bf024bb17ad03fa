/*
 * Constants only: each is read from R.id once, when the class is first loaded, and nothing here
 * changes them.
 */
package app;

import com.lorveno.kidscoloring.R;

/**
 * The ids of the views that the shared classes look up, each the R.id value of the same name.
 */
public final class ViewIds {
	public static final int adViewContainer = R.id.adViewContainer;
	public static final int btnPay = R.id.btnPay;
	public static final int btnPolicy = R.id.btnPolicy;
	public static final int ivPaint = R.id.ivPaint;
	public static final int tvSelectedPlanMoney = R.id.tvSelectedPlanMoney;
}
