/*
 * Turns a FareReceipt into name/amount text pairs in mRows and shows each pair as one receipt_row.
 * The constructor seeds a single loading row. addFareReceiptData and showFailure each clear the
 * list before refilling it, so only the latest call's rows remain, and each ends with
 * notifyDataSetChanged so the list rebinds. onBindViewHolder puts index 0 of the pair into the
 * name view and index 1 into the amount view.
 */
package com.cyridor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.panama.app.R;
import com.cyridor.util.PriceFormatter;

import java.util.ArrayList;

/**
 * The rows of a fare receipt: one per fare component, the VAT they include, the total (when asked for) and the
 * payments made. Until a receipt is added it shows one loading row; showFailure replaces the rows with a failure row.
 */
public class ReceiptRecyclerAdapter extends RecyclerView.Adapter<ReceiptRecyclerAdapter.ViewHolderRow> {
	private final Context mContext;
	private final boolean mShowTotal;
	/**
	 * Each entry is a two-element array: the name, then the amount text, which is empty for the
	 * loading and failure rows.
	 */
	private final ArrayList<String[]> mRows = new ArrayList<String[]>();

	public ReceiptRecyclerAdapter(Context context, boolean showTotal) {
		mContext = context;
		mShowTotal = showTotal;
		mRows.add(new String[]{context.getString(R.string.receipt_loading), ""});
	}

	/**
	 * The receipt must not be null. A receipt with neither fare components nor payment entries
	 * leaves the list empty, which also removes the loading row.
	 */
	public void addFareReceiptData(FareReceipt receipt) {
		mRows.clear();
		Fare fare = receipt.fare;
		if (fare != null && fare.comps != null) {
			for (FareComponent comp : fare.comps) {
				// A missing desc, or a null or empty name, falls back to the component's id; a
				// desc.name of "" shows comp.id.
				String name = comp.desc != null && comp.desc.name != null && comp.desc.name.length() > 0 ? comp.desc.name : comp.id;
				mRows.add(new String[]{name, amountText(comp.tot, fare.currency)});
			}
			FareComponent sum = Fare.getSum(fare);
			// A VAT row appears only for a positive vat on the sum, so a zero vat leaves it out.
			if (sum.vat > 0) {
				mRows.add(new String[]{mContext.getString(R.string.receipt_vat_included), amountText(sum.vat, fare.currency)});
			}
			if (mShowTotal) {
				mRows.add(new String[]{mContext.getString(R.string.receipt_total), amountText(sum.tot, fare.currency)});
			}
		}
		// Payments are listed even when the fare is null. Their amounts then carry no currency,
		// because amountText drops a null one.
		if (receipt.payment != null && receipt.payment.entries != null) {
			for (PaymentEntry entry : receipt.payment.entries) {
				// An entry without a usable name is labelled with the generic receipt_paid text.
				String name = entry.desc != null && entry.desc.name != null && entry.desc.name.length() > 0 ? entry.desc.name : mContext.getString(R.string.receipt_paid);
				mRows.add(new String[]{name, amountText(entry.amount, fare != null ? fare.currency : null)});
			}
		}
		notifyDataSetChanged();
	}

	public void showFailure() {
		mRows.clear();
		mRows.add(new String[]{mContext.getString(R.string.receipt_load_failed), ""});
		notifyDataSetChanged();
	}

	private static String amountText(long amountInMilliCurrency, String currency) {
		String amount = PriceFormatter.formatAmount(amountInMilliCurrency);
		// The currency is appended after a space only when it is non-null and non-empty. With
		// "EUR" the result is the formatted amount followed by " EUR"; null or "" leaves the bare
		// amount.
		return currency != null && currency.length() > 0 ? amount + " " + currency : amount;
	}

	@Override
	public ViewHolderRow onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolderRow(LayoutInflater.from(mContext).inflate(R.layout.receipt_row, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolderRow holder, int position) {
		holder.mNameTextView.setText(mRows.get(position)[0]);
		holder.mAmountTextView.setText(mRows.get(position)[1]);
	}

	@Override
	public int getItemCount() {
		return mRows.size();
	}

	public static class ViewHolderRow extends RecyclerView.ViewHolder {
		final TextView mNameTextView;
		final TextView mAmountTextView;

		ViewHolderRow(View itemView) {
			super(itemView);
			mNameTextView = (TextView) itemView.findViewById(R.id.receipt_row_text_view_name);
			mAmountTextView = (TextView) itemView.findViewById(R.id.receipt_row_text_view_amount);
		}
	}
}
