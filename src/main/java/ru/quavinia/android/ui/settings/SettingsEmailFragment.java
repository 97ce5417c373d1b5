package ru.quavinia.android.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.settings.EmailSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;

/**
 * Фрагмент для работы с почтой пользователя в настройках
 */
public class SettingsEmailFragment extends ProgressFragment {

	/**
	 * Used as the tag for every log call in resendConfirmationEmail; the load path logs under a
	 * fixed "SettingsEmail" tag instead.
	 */
	private String logTag = getClass().getSimpleName();
	/**
	 * The five fields up to editNewEmailHeader are filled by the generated view injector and set
	 * back to null by ButterKnife.reset in onDestroyView, so touching them after the view is
	 * destroyed throws.
	 */
	EditText editOldEmailText;
	EditText editNewEmailText;
	View confirmEmailPanel;
	TextView editOldEmailHeader;
	TextView editNewEmailHeader;
	//Кнопка переотправки письма
	Button resendButton;
	//Ссылка для подтверждения почты
	TextView confirmEmailLink;
	//Заголовок панели подтверждения почты
	TextView confirmEmailHeader;
	//Текст под заголовком панели подтверждения почты
	TextView confirmEmailMessage;

	/**
	 * Hides both the old email field and its header so the form shows only the new email input
	 * plus the confirmation panel.
	 */
	private void initControls() {
		// The old address is shown for reference only; the new one is what gets saved.
		editOldEmailText.setEnabled(false);
	}

	private void hideOldEmailFields() {
		editOldEmailText.setVisibility(View.GONE);
		editOldEmailHeader.setVisibility(View.GONE);
	}

	@Override
	protected int getProgressViewId() {
		return ru.quavinia.android.R.id.progress;
	}

	@Override
	protected int getContentViewId() {
		return ru.quavinia.android.R.id.content;
	}

	//Класс для обработки ответа сервера на запрос изменения почты
	class SetEmailSettingsRequestListener extends DefaultRequestListener {
		/**
		 * Pass an application or activity context; the super constructor receives it unchanged.
		 */
		public SetEmailSettingsRequestListener(Context applicationContext) {
			super(applicationContext);
		}

		@Override
		public void onRequestFinished(Request request, Bundle status) {
			// The base handler runs first, then the toast, then the screen closes, so the message
			// is still shown on the way out. The toast takes the listener's context, which stays
			// when the fragment is already gone.
			super.onRequestFinished(request, status);
			ToastHelper.showMessage(context, R.string.your_must_confirm_your_new_email);
			Activity activity = getActivity();
			// The fragment may already be detached when the response arrives, in which case
			// getActivity() returns null and there is nothing to finish.
			if(activity != null)
				activity.finish();
		}

		@Override
		public void onRequestCustomError(Request request, Bundle status) {
			// The error bundle is expected to hold a JSON object under "errors"; a missing or
			// malformed value makes the JSONObject constructor throw, and the generic
			// incorrect_email text stays.
			String errorString = status.getString("errors");
			String errorMessage = context.getResources().getString(R.string.incorrect_email);

			try {
				JSONObject errors = new JSONObject(errorString);
				// Only the "new_email" key is shown; if the server reports some other field,
				// getString throws and the generic message is used.
				errorMessage = errors.getString("new_email");
			} catch (JSONException e) {
				e.printStackTrace();
			}

            ToastHelper.showError(context, errorMessage);
		}
	}

	/**
	 * Извлечь настройки почты для отображения на форме
	 */
	private void loadEmailSettings() {
		// Builds the endpoint from the "settings/email" section and the "get-settings" action,
		// with no extra parameters.
		String url = RequestUtil.buildRequest("settings/email", "get-settings", null);
		Application.getInfoModelApi().getEmailSettings(url).enqueue(new Callback<EmailSettings>() {
			@Override
			public void onResponse(Call<EmailSettings> call, Response<EmailSettings> response) {
				// A reply that comes after the screen is gone has no form left to fill.
				if (!isAdded()) {
					return;
				}
				// The progress view is hidden before any check of the reply, so a failed or empty response
				// still ends the loading state.
				hideProgress();
				//Данные получены
				if (response.body() != null && response.isSuccessful()) {
					EmailSettings response1 = response.body();
					// A successful HTTP status can still carry an application-level error object,
					// which takes precedence over applying the settings.
					if (response1.getError() == null) {
						applySettings(response1);
					} else {
						//Сервер вернул ошибку
						ToastHelper.showError(getActivity(), response1.getError().getMessage());
					}
				}
			}

			@Override
			public void onFailure(Call<EmailSettings> call, Throwable t) {
				if (!isAdded()) {
					return;
				}
				hideProgress();
				ToastHelper.showError(getActivity(), getString(R.string.error_data_error));
				// getLocalizedMessage may return null, so it goes after a fixed text.
				Log.e("SettingsEmail", "Retrofit error: " + t.getLocalizedMessage());
			}
		});
	}

	/**
	 * Переотправить email подтверждения
	 */
	private void resendConfirmationEmail() {
		// Calls the registration resend action even from the settings screen; the server decides
		// which address receives the letter.
		String url = RequestUtil.buildRequest("registration", "resend-registration-email", null);
		//Отправляем запрос на повторную отправку письма
		Application.getInfoModelApi().resendRegistrationEmail(url).enqueue(new Callback<ResultEmpty>() {
			@Override
			public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
				if (response.body() != null && isAdded()) {
					ResultEmpty result = response.body();
					//Данные успешно отправлены
					if (result.isSuccess()) {
						// Logged at error level even on success, which makes it visible in
						// filtered logcat output.
						Log.e(logTag, "E-mail submit successfully");
						ToastHelper.showSuccess(getActivity(),
										getString(R.string.your_must_confirm_your_new_email));
					} else {
						//При отправке данных произошла ошибка
						Log.e(logTag, "E-mail submit with error:" + result.getError().getMessage());
					}
				}
			}
			@Override
			public void onFailure(Call<ResultEmpty> call, Throwable t) {
				Log.e(logTag, "Retrofit error: " + t.getLocalizedMessage());
			}
		});
	}

	/**
	 * Заполнить форму с данными почты пользователя
	 *
	 * @param settings Настройки почты для отображения
	 */
	private void applySettings(EmailSettings settings) {
		// Status 0 on the main email selects the branch that may still show both old and new email
		// fields; any other status hides the old email field and its header.
		if (settings.getOldEmailStatus() == 0L) {
			// An empty status text means the main email needs no separate status line, so the
			// panel is driven only by a pending email that differs from the main one.
			if (TextUtils.isEmpty(settings.getOldEmailErrorText())) {
				//Есть ожидающая подтверждения почта, отличная от текущей
				if (!TextUtils.isEmpty(settings.getNewEmail()) && !settings.getOldEmail()
								.equalsIgnoreCase(settings.getNewEmail())) {
					showConfirmPanel(settings, true);
					editOldEmailText.setText(settings.getOldEmail());
					// The pending address is put in as a hint, not as text, so saving with an
					// empty field is still rejected in saveEmail.
					editNewEmailText.setHint(settings.getNewEmail());
				} else {
					//Панель подтверждения не показываем
					showConfirmPanel(null, false);
					editOldEmailText.setText(settings.getOldEmail());
					editNewEmailText.setHint(getString(R.string.input_email));
				}
			} else {
				//Скрываем поля с неоднозначной информацией (слева "Ваша почта для уведомлений",
				//справа "Ваша почта для входа")
				hideOldEmailFields();
				editNewEmailText.setHint(getString(R.string.input_email));
				//Проверяем, есть ли ожидающая подтверждения почта, отличная от почты для уведомлений
				if (TextUtils.isEmpty(settings.getNewEmail()) || settings.getOldEmail()
								.equalsIgnoreCase(settings.getNewEmail())) {
					//Показываем данные текущей почты
					showConfirmPanel(settings, false);
				} else {
					//Показываем ожидающую подтверждения почту
					showConfirmPanel(settings, true);
				}
			}
		} else {
			//Скрываем поля с неоднозначной информацией (слева "Ваша почта для уведомлений",
			//справа "Ваша почта для входа")
			hideOldEmailFields();
			editNewEmailText.setHint(getString(R.string.input_email));
			//Проверяем, есть ли ожидающая подтверждения почта, отличная от почты для уведомлений
			if (TextUtils.isEmpty(settings.getNewEmail()) || settings.getOldEmail()
							.equalsIgnoreCase(settings.getNewEmail())) {
				//Текущая почта
				showConfirmPanel(settings, false);
			} else {
				//Почта для подтверждения
				showConfirmPanel(settings, true);
			}
		}
		// Focus is cleared on both fields after filling them so the keyboard does not open on the
		// prefilled form.
		editOldEmailText.clearFocus();
		editNewEmailText.clearFocus();
	}

	/**
	 * Показать панель подтверждения почты
	 *
	 * @param settings настройки почты
	 * @param lockHint брать ли данные ожидающей подтверждения почты вместо текущей
	 */
	private void showConfirmPanel(final EmailSettings settings, boolean lockHint) {
		//Если есть данные почты для отображения
		if (settings != null) {
			// Every optional child is hidden first, so views shown for an earlier status do not
			// stay visible when the status changes.
			confirmEmailPanel.setVisibility(View.VISIBLE);
			confirmEmailMessage.setVisibility(View.GONE);
			resendButton.setVisibility(View.GONE);
			confirmEmailLink.setVisibility(View.GONE);
			//Адрес почты для отображения
			String email = lockHint ? settings.getNewEmail() : settings.getOldEmail();
			//Определяем текст заголовка статуса почты
			String prefix = lockHint ? settings.getNewEmailErrorText() : settings.getOldEmailErrorText();
			//В зависимости от выбранной почты берем ссылку перехода к подтверждению почты
			String pendindLink = lockHint ? settings.getNewEmailServiceUrl() : settings.getOldEmailServiceUrl();
			//Определяем статус почты для подтверждения
			int status = lockHint ? settings.getNewEmailStatus().intValue() : settings.getOldEmailStatus().intValue();
			final String url = pendindLink;

			//При статусах 0 и 5 показываем описание и кнопку повторной отправки письма
			if (status == 0 || status == 5) {
				confirmEmailMessage.setVisibility(View.VISIBLE);
				confirmEmailMessage.setText(getResources().getString(R.string.confirm_email_description));
				resendButton.setVisibility(View.VISIBLE);
				resendButton.setText(getString(R.string.send_again));
				resendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resendConfirmationEmail();
					}
				});
				if (!TextUtils.isEmpty(email)) {
					confirmEmailHeader.setText(getResources().getString(R.string.confirm_email_header_with_param, email));
				} else {
					confirmEmailHeader.setText(getResources().getString(R.string.confirm_email_header));
				}
			} else {
				if(!TextUtils.isEmpty(email)) {
					prefix = String.format("%s\n%s", prefix, email);
				}
				confirmEmailHeader.setText(prefix);
			}

			//Устанавливаем обработчик нажатия для ссылки
			if (!TextUtils.isEmpty(pendindLink)) {
				confirmEmailHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(String.format("http:%s", url))));
					}
				});
			}
		} else {
			confirmEmailPanel.setVisibility(View.GONE);
		}
	}

	public void saveEmail() {
		// Surrounding spaces are trimmed, so input made only of spaces counts as empty.
		String newEmail = editNewEmailText.getText().toString().trim();
		if (!TextUtils.isEmpty(newEmail)) {
			//В preferences заносим почту, которая ожидает подтверждения
			AppPreferences.getInstance().setPendingEmail(newEmail);
			//Создаем запрос на изменение почты
			Request request = new Request(250);
			request.put("new_email", newEmail);
			MyLoveRequestManager.getInstance(getActivity())
							.execute(request, new SetEmailSettingsRequestListener(getActivity()));
		} else {
			ToastHelper.showError(getActivity(), getString(R.string.new_email_require));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_email, container, false);
		// Injection has to run before confirmEmailPanel is used, because the fields filled from
		// the layout are still null until then.
		ButterKnife.inject(this, view);
		initControls();
		//Скрываем панель с подтверждением почты
        confirmEmailPanel.setVisibility(View.GONE);
		// These four panel children are looked up by hand inside confirmEmailPanel;
		// ButterKnife.reset does not clear them.
		resendButton = (Button) ButterKnife.findById(confirmEmailPanel, ru.quavinia.android.R.id.btn_resend_email);
		confirmEmailLink = (TextView) ButterKnife
						.findById(confirmEmailPanel, ru.quavinia.android.R.id.tv_confirm_email_link);
		confirmEmailHeader = (TextView) ButterKnife
						.findById(confirmEmailPanel, ru.quavinia.android.R.id.tv_confirm_email_header);
		confirmEmailMessage = (TextView) ButterKnife
						.findById(confirmEmailPanel, ru.quavinia.android.R.id.tv_confirm_email_message);

		initActionBar();
		// The request starts only after every view is bound, because its callback calls
		// applySettings, which writes to those views.
		loadEmailSettings();
		setHasOptionsMenu(true);
		return view;
	}

	public void initActionBar() {
		if (getActivity() instanceof AppCompatActivity) {
			setupActionBarWithImages((AppCompatActivity) getActivity());
		}
	}

	/**
	 * getSupportActionBar() is assumed to be non-null; an activity without an action bar throws
	 * here.
	 */
	public void setupActionBarWithImages(AppCompatActivity activity) {
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		View customView = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);
		TextView titleView = (TextView) customView.findViewById(ru.quavinia.android.R.id.action_bar_title);
		titleView.setText(getString(R.string.settings_email));
		ImageView secondImage = (ImageView) customView.findViewById(ru.quavinia.android.R.id.second_image);
		secondImage.setImageResource(R.drawable.ic_action_accept);
		secondImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveEmail();
			}
		});
		activity.getSupportActionBar().setCustomView(customView);
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}
}
