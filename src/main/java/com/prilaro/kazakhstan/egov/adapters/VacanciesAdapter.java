/*
 * Lists vacancies with a checkbox for selecting each one and a button that subscribes the user to
 * that vacancy. Selections live in a set that outlives row recycling. Each bind restores the
 * checkbox from the set, and each change updates the set and reports the new count to an optional
 * listener. A subscribe click builds a request from the vacancy's organization and vacancy codes,
 * the region code last given to setCodeKato and the IIN read at construction, then posts it as
 * JSON to the adapter's URL through the shared request queue.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.s2016.NotificationData;
import com.prilaro.kazakhstan.egov.model.s2016.SubscribeRequest;
import com.prilaro.kazakhstan.egov.model.s2016.SubscribeResponse;
import com.prilaro.kazakhstan.egov.model.s2016.Vacancy;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.HashSet;

public class VacanciesAdapter extends BaseListAdapter<Vacancy> {
	private VacancySelectionUpdated vacancySelectionUpdated;
	private final String url;
	/**
	 * Sent with every subscribe request: the region whose agencies were loaded last.
	 */
	private String codeKato;
	private final String iin;
	/**
	 * Selected vacancies, kept apart from row views; membership relies on Vacancy's equals and
	 * hashCode.
	 */
	private HashSet<Vacancy> checked = new HashSet<Vacancy>();

	public VacanciesAdapter(Context context, String url) {
		super(context);
		this.url = url;
		// Read once here, so later changes to the stored IIN don't reach requests made by this
		// adapter.
		iin = SharedPreferencesUtils.getIin(context);
	}

	public void setCodeKato(String codeKato) {
		this.codeKato = codeKato;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Vacancy item = getItem(position);
		// The row is inflated only when there is no convertView to reuse. Text, enabled state,
		// check state and listeners are set on every call.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_vacancy, parent, false);
		}

			final TextView name = (TextView) convertView.findViewById(R.id.vacancy_name);
			final TextView organiztion = (TextView) convertView.findViewById(R.id.vacancy_organization);
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.vacancy_select);
			final Button subscribe = (Button) convertView.findViewById(R.id.vacancy_subscribe);

			name.setText(item.toString());
			subscribe.setEnabled(item.subscribeIsPossible);
			organiztion.setText(item.getOrganizationName());
			checkBox.setEnabled(item.applyIsPossible);
			// The old listener is removed before the check state is restored, so setChecked
			// doesn't fire it and change the set for the item this row showed before.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(checked.contains(item));
			// Uses the position this row was last bound to, then reports the new
			// selection size to the listener, if one is set.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
						checked.add(getItem(position));
					else
						checked.remove(getItem(position));
					if(vacancySelectionUpdated != null)
						vacancySelectionUpdated.onVacancySelectionUpdated(checked.size());
				}
			});
			convertView.findViewById(R.id.vacancy_subscribe).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SubscribeRequest request = new SubscribeRequest();
					request.notificationData = new NotificationData();
					request.notificationData.codeGO = item.codeOfOrg;
					request.notificationData.codeKato = codeKato;
					request.notificationData.codeVacancy = item.codeOfVacancy;
					request.notificationData.iin = iin;

					postSubscribe(request, new Response.Listener<SubscribeResponse>() {
						@Override
						public void onResponse(SubscribeResponse response) {
							// Status code "1" means a new subscription and "2" an existing one;
							// any other code, or no status, shows nothing.
							if(response.status != null && response.status.code.equals("1")){
								Toast.makeText(getContext(), R.string.subscribed, Toast.LENGTH_LONG).show();
							}else if(response.status != null && response.status.code.equals("2")){
								Toast.makeText(getContext(), R.string.subscribed_already, Toast.LENGTH_LONG).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							volleyError.printStackTrace();
							// The dialog is posted through a row view so it runs on the main
							// thread.
							name.post(new Runnable() {
								@Override
								public void run() {
									GlobalUtils.showErrorDialog(getContext().getString(R.string.server_fault_error),getContext());
								}
							});
						}
					});
				}
			});
		return convertView;
	}

	public ArrayList<Vacancy> getChecked() {
		// Returns a copy, so callers can't change the selection through it; its order follows the
		// set and is unspecified.
		return new ArrayList<>(checked);
	}

	public boolean isVacanciesInOneAgency(){
		ArrayList<Vacancy> checked = getChecked();
		// No selection gives false and one selection gives true; otherwise every codeOfOrg must
		// equal the first, so codes A, A, B give false.
		if(checked.isEmpty())
			return false;
		if(checked.size() == 1)
			return true;
		Vacancy first = checked.get(0);
		for (Vacancy vacancy : checked) {
			if(!first.codeOfOrg.equals(vacancy.codeOfOrg))
				return false;
		}
		return true;
	}

	public void setVacancySelectionUpdated(VacancySelectionUpdated vacancySelectionUpdated) {
		this.vacancySelectionUpdated = vacancySelectionUpdated;
	}

	public MgovRequest<SubscribeResponse> postSubscribe(SubscribeRequest subscribe,
	                                                    Response.Listener<SubscribeResponse> listener,
	                                                    Response.ErrorListener errorListener) {
		Gson gson = new Gson();
		// The subscribe request becomes the JSON body of a POST; the returned request gives
		// callers a handle on it after it is queued.
		String body = gson.toJson(subscribe).toString();
		MgovRequest request = new MgovRequest<>(getContext(),
				MgovRequest.Method.POST, SubscribeResponse.class, url,
				body, listener, errorListener);
		request.setTag(ServicePrefixEnum.P25_07.get());
		RequestManager.getInstance(getContext()).addToRequestQueue(request);
		return request;
	}

	@Override
	public void clear() {
		// Also drops the selection, so a new list starts with nothing selected.
		super.clear();
		if(checked != null)
			checked.clear();
	}

	public interface VacancySelectionUpdated {
		void onVacancySelectionUpdated(int selectedCount);
	}
}
