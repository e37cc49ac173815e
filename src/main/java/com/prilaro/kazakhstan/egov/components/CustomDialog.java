package com.prilaro.kazakhstan.egov.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.SearchArrayAdapter;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Dialog component. In the {@link #initComponents(View,int,boolean)}
 * method all the components and activity logic is initialized.
 * By default, the dialog has defined a container for message, title, icon, etc .
 * to customize a dialog, {@link #initComponents(View,int,boolean)} method must be overridden
 * to add new fields to the superclass or to replace the default values
 */
public class CustomDialog extends Dialog {
  /**
   * Dialog types passed to every constructor. Any value other than DIALOG_TYPE_CLOSE gets the
   * OK/Cancel bar, but the label setters and toggleDataLoading act only on these two exact values.
   */
  public static final int DIALOG_TYPE_OKCANCEL = 1;
  public static final int DIALOG_TYPE_CLOSE = 2;
  /**
   * Id given to every list view built by the setItems overloads.
   */
  private static final int DIALOG_ITEM_LIST_ID = 1;
  protected View view;
  protected ListView listView;
  private TextView titleView;
  private TextView messageView;
  private ScrollView mScroolViewMessage;
  private ButtonWithLoader okButton;
  private ButtonWithLoader cancelButton;
  private ButtonWithLoader closeButton;
  private LinearLayout mLinearLayout;
  private int type;
  /**
   * Set only when a content view is given at construction. setMessage then leaves that view
   * visible beside the message. addContentView never resets it.
   */
  private boolean mHasCustomView = false;

  /**
   * Added to the button container only for DIALOG_TYPE_CLOSE. For other types they are kept but
   * never shown.
   */
  private View[] mExtraButtons;

  /**
   * Init base custom dialog. If is needed custom dialog type, use other constructor.
   *
   * @param context Context
   */
  public CustomDialog(Context context, int dialogType) {
    super(context);
    // The constructor calls the overridable initComponents, so a subclass override runs before the
    // subclass's own field initializers.
    initComponents(null, dialogType, false);
  }

  public CustomDialog(Context context, int dialogType, int xml) {
    super(context);
    View contentView = View.inflate(getContext(), xml, null);
    initComponents(contentView, dialogType, false);
  }

  public CustomDialog(Context context, int dialogType, int xml, View[] extraButtons) {
    super(context);
    // Must be set before initComponents, which reads it when it builds the close bar.
    mExtraButtons = extraButtons;
    View contentView = View.inflate(getContext(), xml, null);
    initComponents(contentView, dialogType, false);
  }

  public CustomDialog(Context context, int dialogType, View contentView) {
    super(context);
    initComponents(contentView, dialogType, false);
  }

  public CustomDialog(Context context, int type, boolean fullScreen) {
    super(context);
    initComponents(null, type, fullScreen);
  }

  public CustomDialog(Context context, int dialogType, View[] extraButtons) {
    super(context);
    mExtraButtons = extraButtons;
    initComponents(null, dialogType, false);
  }

  /**
   * Initialize the activity components. If your application needs another component,
   * or a different layout override only the {@link #getLayoutId()} method
   * call <code>super.initComponents</code> to keep default values.
   */

  protected int getLayoutId() {
    return R.layout.template_dialog;
  }

  /**
   * Window.FEATURE_NO_TITLE must be requested before setContentView, or the platform throws.
   * okButton and cancelButton are assigned only for non-close types and stay null otherwise.
   * closeButton is always assigned.
   */
  protected void initComponents(View contentView, int dialogType, boolean fullScreen) {

    // dessative title bar before any view is loaded
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // load dialog
    view = View.inflate(getContext(), getLayoutId(), null);
    type = dialogType;
    mLinearLayout = (LinearLayout) view.findViewById(R.id.llDialogViewContainer);
    if (contentView != null) {
      mHasCustomView = true;
      mLinearLayout.addView(contentView);
    }
    else {
      mLinearLayout.setVisibility(View.GONE);
    }

    titleView = (TextView) view.findViewById(R.id.tvDialogTitle);
    messageView = (TextView) view.findViewById(R.id.tvDialogMessage);
    mScroolViewMessage = (ScrollView) view.findViewById(R.id.scroolViewMessage);

    closeButton = (ButtonWithLoader) view.findViewById(R.id.closeButton);
    if (dialogType == DIALOG_TYPE_CLOSE) {
      if (mExtraButtons != null) {
        LinearLayout buttonsContainer = (LinearLayout) view.findViewById(R.id.buttons_container);
        for (View button : mExtraButtons) {
          buttonsContainer.addView(button);
        }
      }
      closeButton.setText(R.string.close);
      // Default close action. setOnCloseListener replaces it, so a replacement must dismiss the
      // dialog itself if that is wanted.
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
    else {
      closeButton.setVisibility(View.GONE);
      LinearLayout mLinearLayoutButton = (LinearLayout) view.findViewById(R.id.llDialogOkCancelBar);
      mLinearLayoutButton.setVisibility(View.VISIBLE);
      cancelButton = (ButtonWithLoader) view.findViewById(R.id.button2);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Dialog.cancel runs any OnCancelListener and then dismisses.
          cancel();
        }
      });
      okButton = (ButtonWithLoader) view.findViewById(R.id.button1);
    }

    setContentView(view);

    // Width leaves a margin of GlobalUtils.dpToPixels(context, 40) off the screen width. Height
    // changes only in full-screen mode; otherwise the layout's own height is kept.
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = metrics.widthPixels - GlobalUtils.dpToPixels(getContext(), 40);
    if (fullScreen) {
      params.height = metrics.heightPixels - GlobalUtils.dpToPixels(getContext(), 40);
    }
  }

  public View[] getExtraButtons() {
    return mExtraButtons;
  }

  /**
   * Update/set dialog custom icon
   *
   * @param resId Drawable resource id
   */
  public void setIcon(int resId) {
    // set new dialog icon
    titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
  }

  /**
   * Set dialog title text
   *
   * @param title Title text
   */
  public void setTitle(String title) {
    titleView.setText(title);
    titleView.setVisibility(View.VISIBLE);
  }

  /**
   * setTitle with left icon
   */
  public void setTitle(String title, int titleLeftIconResId) {
    setTitle(title);
    titleView.setCompoundDrawablesWithIntrinsicBounds(titleLeftIconResId, 0, 0, 0);
  }

  public void setTitle(int titleResId, int titleLeftIconResId) {
    setTitle(getContext().getString(titleResId), titleLeftIconResId);
  }

  /**
   * Set dialog info message
   *
   * @param message Message resource id
   */
  public void setMessage(int message) {
    setMessage(getContext().getString(message));
  }

  /**
   * Set dialog info message
   *
   * @param message Message string
   */

  public void setMessage(String message) {
    messageView.setText(message);
    mScroolViewMessage.setVisibility(View.VISIBLE);
    // A view given at construction stays visible together with the message; otherwise the content
    // container is hidden.
    if (!mHasCustomView) {
      mLinearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Set dialog info fileName.
   *
   * @param string fileName String.
   */
  public void setFileName(String string) {
    // The file_name view is searched only inside the content container; without it the call does
    // nothing.
    TextView textView = (TextView) getContentView().findViewById(R.id.file_name);
    if (textView != null) {
      textView.setVisibility(View.VISIBLE);
      textView.setText(string);
    }
  }

  /**
   * Set dialog to support a list of elements. Must use the {@link AdapterView.OnItemClickListener} to provide an
   * action handler to the dialog.
   *
   * @param optionsArrayResourceId Options array resource id
   * @param itemClickListener      Click listener
   */
  public void setItems(int optionsArrayResourceId, AdapterView.OnItemClickListener itemClickListener) {
    setItems(getContext().getResources().getStringArray(optionsArrayResourceId), itemClickListener);
  }

  /**
   * Set dialog to support a list of elements. Must use the {@link AdapterView.OnItemClickListener} to provide an
   * action handler to the dialog.
   *
   * @param items         List of options
   * @param clickListener Click listener
   */
  public void setItems(String[] items, AdapterView.OnItemClickListener clickListener) {
    List<Object> itemsList = new ArrayList<Object>();
    // A null array throws here; the Object[] overload below treats null as an empty list.
    for (String item : items) {
      itemsList.add(item);
    }
    // Goes through the overridable two-argument List overload, so a subclass that overrides it
    // also receives string items.
    setItems(itemsList, clickListener);
  }

  /**
   * Set generic items list
   *
   * @param elements      Elements list
   * @param clickListener Click listener
   */
  public void setItems(Object[] elements, AdapterView.OnItemClickListener clickListener) {
    List<Object> itemsList = new ArrayList<Object>();
    // A null array yields an empty list instead of an exception.
    if (null != elements) {
      for (Object item : elements) {
        itemsList.add(item);
      }
    }
    setItems(itemsList, clickListener);
  }

  /**
   * Set list of Objects to the dialog view.
   *
   * @param elements      Elements list
   * @param clickListener Click listener
   */
  public void setItems(List elements, AdapterView.OnItemClickListener clickListener) {
    setItems(elements, clickListener, false);
  }

  /**
   * Set list of Objects to the dialog view.
   *
   * @param elements      Elements list
   * @param clickListener Click listener
   */
  public void setItems(List elements, AdapterView.OnItemClickListener clickListener, boolean enableFiltering) {
    // create listview and add default properties
    listView = new ListView(getContext());
    // Each call builds a new ListView and replaces any earlier content through addContentView.
    // listView always refers to the latest one.
    listView.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.gray_lighter)));
    listView.setDividerHeight(GlobalUtils.dpToPixels(getContext(), 1));
    listView.setSelector(R.drawable.mgov_list_item);
    listView.setId(DIALOG_ITEM_LIST_ID);

    // create adapter and add as listview adapter
    final SearchArrayAdapter<Object> arrayAdapter = new SearchArrayAdapter<Object>(getContext(), R.layout.row_dialog_list_item, elements);
    listView.setAdapter(arrayAdapter);

    // Bind click listener to listview
    listView.setOnItemClickListener(clickListener);

    // With filtering, the search box and the list share one container. Each edit passes the full
    // current text to the adapter's search.
    if (enableFiltering) {

      LinearLayout container =
            (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.search_layout, null, false);

      // Filtering stuff
      EditText searchBox = (EditText) container.findViewById(R.id.search_edit_text);
      searchBox.addTextChangedListener(new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          arrayAdapter.search(s);
        }
      });

      container.addView(listView);
      addContentView(container);
    }
    else {
      addContentView(listView);
    }

  }

  /**
   * Set an adapter to the dialog view.
   *
   * @param clickListener Click listener
   */
  public void setItems(BaseAdapter baseAdapter, AdapterView.OnItemClickListener clickListener) {
    // create listview and add default properties
    listView = new ListView(getContext());
    // Unlike the other overloads, this one uses the list_divider color.
    listView.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.list_divider)));
    listView.setDividerHeight(GlobalUtils.dpToPixels(getContext(), 1));
    listView.setSelector(R.drawable.mgov_list_item);
    listView.setId(DIALOG_ITEM_LIST_ID);

    // add adapter as listview adapter
    listView.setAdapter(baseAdapter);

    // Bind click listener to listview
    listView.setOnItemClickListener(clickListener);

    addContentView(listView);

  }

  /**
   * Add a new view to the dialog content
   * (Will replace the old one)
   *
   * @param view To add
   */
  private void addContentView(View view) {
    // Replaces everything in the content container, including a view given at construction, and
    // hides the message.
    mScroolViewMessage.setVisibility(View.GONE);
    mLinearLayout.setVisibility(View.VISIBLE);
    mLinearLayout.removeAllViews();
    mLinearLayout.addView(view);
  }

  public LinearLayout getContentView() {
    return mLinearLayout;
  }

  public void setOnOkListener(View.OnClickListener listener) {
    // Ignored for DIALOG_TYPE_CLOSE, where okButton is null.
    if (type != DIALOG_TYPE_CLOSE) {
      okButton.setOnClickListener(listener);
    }
  }

  public void setOnCloseListener(View.OnClickListener listener) {
    // Replaces the default dismiss action of the close button.
    if (type == DIALOG_TYPE_CLOSE) {
      closeButton.setOnClickListener(listener);
    }
  }

  public void setOnCloseListener(final OnCloseClickListener listener) {
    if (type == DIALOG_TYPE_CLOSE) {
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onClick(CustomDialog.this);
        }
      });
    }
  }

  public void setCloseButtonLabel(String label) {
    if (type == DIALOG_TYPE_CLOSE) {
      closeButton.setText(label);
    }
  }

  public void setCloseButtonLabel(int label) {
    if (type == DIALOG_TYPE_CLOSE) {
      closeButton.setText(getContext().getResources().getString(label));
    }
  }

  public void setOKButtonLabel(int label) {
    // Acts only for DIALOG_TYPE_OKCANCEL exactly.
    if (type == DIALOG_TYPE_OKCANCEL) {
      okButton.setText(getContext().getResources().getString(label));
    }
  }

  public void setCancelButtonLabel(int label) {
    if (type == DIALOG_TYPE_OKCANCEL) {
      cancelButton.setText(getContext().getResources().getString(label));
    }
  }

  public ButtonWithLoader getCloseButton() {
    return this.closeButton;
  }

  /**
   * Null for DIALOG_TYPE_CLOSE.
   */
  public ButtonWithLoader getCancelButton() {
    return this.cancelButton;
  }

  public ButtonWithLoader getOkButton() {
    return this.okButton;
  }

  @Override
  public void setTitle(int resId) {
    setTitle(getContext().getString(resId));
  }

  @Override
  public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
    super.setOnCancelListener(listener);
  }

  public void toggleDataLoading(boolean visible) {
    // The loader shows on the close or the OK button; other type values show none.
    if (type == DIALOG_TYPE_CLOSE) {
      getCloseButton().toggleLoader(visible);
    }
    else if (type == DIALOG_TYPE_OKCANCEL) {
      getOkButton().toggleLoader(visible);
    }

    // Only the first child of the content container is enabled or disabled. View.setEnabled does
    // not pass down to that child's own children.
    LinearLayout ll = (LinearLayout) findViewById(R.id.llDialogViewContainer);
    View content = ll.getChildAt(0);

    if (content != null) {
      content.setEnabled(!visible);

    }
    else {

      // An empty container gets a loading text whatever visible is. Later calls find it as the
      // first child and only toggle its enabled state.
      TextView loadingMessage = new TextView(getContext());
      int padding = GlobalUtils.dpToPixels(getContext(), 10);
      loadingMessage.setPadding(padding, padding, padding, padding);
      loadingMessage.setText(R.string.loading_popup);
      addContentView(loadingMessage);
    }
  }

  public void clearContentView() {
    getContentView().removeAllViews();
  }

  public void setEmptyData(String message) {
    clearContentView();
    TextView textView = new TextView(getContext());
    int padding = GlobalUtils.dpToPixels(getContext(), 10);
    textView.setPadding(padding, padding, padding, padding);
    textView.setText(message);
    addContentView(textView);
  }

  public void setMessage(Spanned messageSpanned) {
    messageView.setText(messageSpanned);
    mScroolViewMessage.setVisibility(View.VISIBLE);
    if (!mHasCustomView) {
      mLinearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Receives the dialog so the handler can dismiss it.
   */
  public interface OnCloseClickListener {
    void onClick(CustomDialog dialog);
  }

}
