/*
 * Offers a purchase for the SKU in skuDetail, which the caller must set before the dialog is
 * created. If the device is offline, onCreate shows a connection dialog and dismisses; if no SKU
 * is set, it shows a notice and dismisses. Each buy button sends a purchase type (0 or 1) to the
 * fragment in R.id.listFragment and then closes.
 */
package com.galdelin.apps.tapandsay;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdelin.apps.tapandsay.helper.ConnectionHelper;
import com.galdelin.apps.tapandsay.helper.SettingHelper;
import com.galdelin.apps.tapandsay.util.SkuDetails;

public class PurchaseDialogFragment extends BaseDialogFragment {

	/**
	 * Must be set before showing; onCreateView reads its description and price.
	 */
	public SkuDetails skuDetail;

	public interface PurchaseDialogListener {
		void onItemClickPurchase(final int typeOfPurchase);
	}

	@Override
	PurchaseDialogFragment newInstance() {
		return new PurchaseDialogFragment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!ConnectionHelper.isOnline(getActivity())) {
			ConnectionHelper.checkInternetConnectionDialog(getActivity());
			this.dismiss();
		}

		if (skuDetail == null) {
			alertNoticeDialog(getActivity());
			this.dismiss();
		}

	}

	/**
	 * Static, so a caller can show the notice without a dialog instance; title and message come
	 * from string resources.
	 */
	public static void alertNoticeDialog(Context c) {
		String Message = c.getString(R.string.sku_cannot_getdetail_desc);

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(Message).setTitle(
				c.getString(R.string.sku_cannot_getdetail_title));

		builder.create().show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The unlock template is filled with the SKU description, then a space and the price are
		// added.
		String purchaseDetail = String.format(getString(R.string.unlock),
				skuDetail.getDescription())
				+ " " + skuDetail.getPrice();

		SettingHelper sh = new SettingHelper(getActivity());
		// The same template, filled with the second-language name instead, labels the single-item
		// buy button.
		String unlockTitle = String.format(getString(R.string.unlock),
				sh.getSecondLanguage());

		View v = inflater.inflate(R.layout.dialog_buy_pro_version, container,
				false);
		TextView purchaseDesc = (TextView) v
				.findViewById(R.id.textviewDescription);
		purchaseDesc.setText(purchaseDetail);

		Button buttonBuy = (Button) v.findViewById(R.id.buttonBuy);
		buttonBuy.setText(unlockTitle);

		buttonBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoPurchase(0);
			}

		});

		Button buttonBuyAll = (Button) v.findViewById(R.id.buttonBuyAll);
		buttonBuyAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoPurchase(1);
			}

		});

		Button buttonCancel = (Button) v.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}

		});

		// A tap outside the dialog dismisses it, like the cancel button.
		getDialog().setCanceledOnTouchOutside(true);

		return v;
	}

	private void gotoPurchase(final int typeOfPurchase) {
		// The fragment in R.id.listFragment must implement PurchaseDialogListener; the cast fails
		// if it does not.
		PurchaseDialogListener listener = (PurchaseDialogListener) getFragmentManager()
				.findFragmentById(R.id.listFragment);
		listener.onItemClickPurchase(typeOfPurchase);
		getDialog().dismiss();
	}

}
