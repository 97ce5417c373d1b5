/*
 * Shows a birthday dialog whose name and age text come from the fragment arguments set in
 * newInstance. onCreateView inflates the layout and binds the views. onViewCreated then reads the
 * arguments, builds the text with UserUtil.getBirthdayAgesText and wires the close and send
 * buttons. The send button calls the optional sendListener and then dismisses the dialog.
 */
package ru.quavinia.android.ui.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;

import ru.quavinia.android.utils.UserUtil;

public class BirthdayFragment extends DialogFragment {

  private View closeButton;
  private TextView nameView;
  private TextView infoView;
  private View sendButton;

  private View.OnClickListener sendListener;

  /**
   * The gender flag is stored under the key is_man, and birthdayTms is kept as text and passed
   * unchanged to UserUtil.
   */
  public static BirthdayFragment newInstance(String name, boolean gender, String birthdayTms, int age){
    BirthdayFragment fragment = new BirthdayFragment();
    Bundle bundle = new Bundle();
    bundle.putString("name", name);
    bundle.putBoolean("is_man", gender);
    bundle.putString("birthday_tms", birthdayTms);
    bundle.putInt("age", age);
    // Stores the bundle as the fragment arguments, which getArguments() reads back in onViewCreated.
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if(getDialog()!=null && getDialog().getWindow()!=null) {
      getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
    }
    // The fragment must come from newInstance, the only place these arguments are set.
    String name = getArguments().getString("name");
    boolean gender = getArguments().getBoolean("is_man");
    String birthdayTms = getArguments().getString("birthday_tms");
    int age  = getArguments().getInt("age");
    String birthdayDays = UserUtil.getBirthdayAgesText(view.getContext(),
            birthdayTms, gender, age);
    // The views were bound in onCreateView, which runs before this method.
    closeButton.setOnClickListener(view1 -> dismiss());
    nameView.setText(name);
    infoView.setText(birthdayDays);

    sendButton.setOnClickListener(view1 -> {
      // sendListener is not kept across recreation, so it is only called when it has been set.
      if (sendListener != null) {
        sendListener.onClick(view1);
      }
      dismiss();
    });
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog =  super.onCreateDialog(savedInstanceState);

    return  dialog;
  }

  public BirthdayFragment setSendListener(View.OnClickListener sendListener){
    this.sendListener = sendListener;
    return this;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_birthday, null);
    closeButton = view.findViewById(R.id.close);
    nameView = view.findViewById(R.id.name);
    infoView = view.findViewById(R.id.info);
    sendButton = view.findViewById(R.id.send);
    // The title feature is requested while the view is being created, before the dialog receives
    // its content.
    if(getDialog()!=null)
      getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    return view;
  }
}
