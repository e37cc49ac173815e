/*
 * Shows a catalog service's name, group icon and HTML description in a dialog that fills the
 * screen. The service is passed in directly or looked up by id in ServiceListManager. The
 * constructors only store it; the views are looked up and filled in onCreate, which runs when the
 * dialog is first shown. The close icon is the one view wired to the onClick handler.
 */
package com.prilaro.kazakhstan.egov.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

public class CustomDialogServiceInfo extends Dialog implements View.OnClickListener {
  private WebView mWebView;
  private CatalogService mService;

  private ImageView mServiceImageView, mCloseDialog;
  private TextView mServiceName;

  public CustomDialogServiceInfo(Context context, String serviceId) {
    super(context, R.style.MGOV_service_info_dialog);
    ServiceListManager manager = ServiceListManager.getInstance(getContext());
    // The id must resolve to a service, because onCreate dereferences mService without checking
    // it.
    mService = manager.getServiceById(serviceId);
  }

  public CustomDialogServiceInfo(Context context, CatalogService service) {
    super(context, R.style.MGOV_service_info_dialog);
    mService = service;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.template_service_info_dialog);
    // Called after setContentView so the window holding the inflated layout fills its parent in
    // both directions.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    mServiceImageView = (ImageView) findViewById(R.id.imageViewServiceImage);
    mCloseDialog = (ImageView) findViewById(R.id.imageViewCloseDialog);
    mServiceName = (TextView) findViewById(R.id.textViewServiceName);
    mWebView = (WebView) findViewById(R.id.webViewServiceInfo);

    String html = mService.getHTMLText(getContext()).toString();
    // The content is loaded as-is with a UTF-8 encoding and no base URL.
    mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    mCloseDialog.setOnClickListener(this);

    mServiceName.setText(mService.getName().toString());
    // The icon is the white variant of the service's group icon, reached through its group
    // section; each link in that chain must be non-null.
    mServiceImageView.setImageResource(mService.getServiceGroupSection().getGroup().getWhiteIcon(getContext()));

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imageViewCloseDialog:
        dismiss();
        break;

      // Clicks from any other view are ignored.
      default:
        break;
    }
  }

}
