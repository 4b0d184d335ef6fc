/*
 * Shows up to four login entry buttons (register, register badge, authenticate and banking) and
 * passes their clicks to a single listener. Callers may set the visibility flags, the badge text
 * and the banking label and icon before or after the view exists. Each setter stores its value in
 * a field and changes the widget only once it has been created; onCreateView and onViewCreated
 * then apply the stored values. Clicks are ignored while no listener is set.
 */
package atws.shared.activity.login;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import resources.StringResources;

import control.AppContext;

import resources.ColorAttr;
import resources.DimenIds;
import resources.DrawableIds;
import resources.StringIds;
import resources.ThemeOverlay;
import resources.ViewIds;

public class LorvaViaEntryPointFragment extends Fragment
{
  /**
   * Bit values combined into the mask given to setButtonFlags; for example REGISTER | BANKING = 5
   * shows only the register container and the banking button.
   */
  public static final int REGISTER = 1;
  public static final int AUTHENTICATE = 1 << 1;
  public static final int BANKING = 1 << 2;
  public static final int REGISTER_BADGE = 1 << 3;

  private View m_registerContainer;
  private Button m_registerBadgeBtn;
  private Button m_authenticateBtn;
  private Button m_bankingBtn;

  private LorvaViaEntryPointListener m_listener;
  // Bit mask of visible buttons; -1 shows all of them
  private int m_buttonFlags = -1;
  /**
   * String and drawable resource ids kept so they can be applied whenever the view is created or
   * recreated; 0 means keep what the layout defines.
   */
  private int m_registerBadgeText = 0;
  private int m_bankingText = 0;
  private int m_bankingIcon = 0;

  public interface LorvaViaEntryPointListener
  {
    void onRegisterClicked();

    void onRegisterBadgeClicked();

    void onAuthenticateClicked();

    void onBankingClicked();
  }

  /**
   * With themed icons, resolves the theme attribute to whatever drawable the current theme points
   * at; otherwise uses the fixed drawable. Needs an attached context because of requireContext.
   */
  private int getLorvaViaIcon()
  {
    if (AppContext.useThemedIcons()) {
      TypedValue typedValue = new TypedValue();
      Resources.Theme theme = requireContext().getTheme();
      theme.resolveAttribute(resources.ColorAttr.ib_key_icon, typedValue, true);
      return typedValue.resourceId;
    }
    return DrawableIds.ib_key_icon;
  }

  /**
   * Bounds are set by hand because setCompoundDrawablesRelative draws the drawable at its current
   * bounds; the icon becomes a square of compound_drawable_size placed on the start side.
   */
  public static void setupCompoundDrawable(TextView textView, int drawableId)
  {
    Context context = textView.getContext();
    Drawable drawable = ContextCompat.getDrawable(context, drawableId);
    int drawableSize = context.getResources().getDimensionPixelSize(resources.DimenIds.compound_drawable_size);
    drawable.setBounds(0, 0, drawableSize, drawableSize);
    textView.setCompoundDrawablesRelative(drawable, null, null, null);
  }

  private void updateButton(View view, int buttonFlag)
  {
    // With the default mask -1 every bit is set, so each flag tests positive and all views show; a
    // hidden view is GONE and takes no layout space.
    view.setVisibility((m_buttonFlags & buttonFlag) > 0 ? View.VISIBLE : View.GONE);
  }

  private void updateButtons()
  {
    updateButton(m_registerContainer, REGISTER);
    updateButton(m_authenticateBtn, AUTHENTICATE);
    updateButton(m_bankingBtn, BANKING);
    updateButton(m_registerBadgeBtn, REGISTER_BADGE);
  }

  public int getButtonFlags()
  {
    return m_buttonFlags;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(ThemeOverlay.ib_key_entry_point_fragment, container, false);
    // The visibility flags toggle the whole register container, so the register button inside it
    // is hidden together with the container.
    m_registerContainer = view.findViewById(ViewIds.ib_key_register_container);
    Button registerBtn = m_registerContainer.findViewById(ViewIds.ib_key_register_button);
    setupCompoundDrawable(registerBtn, getLorvaViaIcon());
    registerBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (m_listener != null) {
          m_listener.onRegisterClicked();
        }
      }
    });

    m_registerBadgeBtn = view.findViewById(ViewIds.ib_key_register_badge_button);
    // 0 means setRegisterBadge has not been called, so the layout's own text stays.
    if (m_registerBadgeText != 0) {
      m_registerBadgeBtn.setText(m_registerBadgeText);
    }
    m_registerBadgeBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (m_listener != null) {
          m_listener.onRegisterBadgeClicked();
        }
      }
    });

    m_authenticateBtn = view.findViewById(ViewIds.ib_key_authenticate_button);
    m_authenticateBtn.setText(StringResources.getString(StringIds.authenticate_with_key_app, "${keyApp}"));
    setupCompoundDrawable(m_authenticateBtn, getLorvaViaIcon());
    m_authenticateBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (m_listener != null) {
          m_listener.onAuthenticateClicked();
        }
      }
    });

    m_bankingBtn = view.findViewById(ViewIds.ib_key_banking_button);
    if (m_bankingText != 0) {
      m_bankingBtn.setText(m_bankingText);
    }
    if (m_bankingIcon != 0) {
      setupCompoundDrawable(m_bankingBtn, m_bankingIcon);
    }
    m_bankingBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (m_listener != null) {
          m_listener.onBankingClicked();
        }
      }
    });

    // Themed icons carry their own colours, so the tint from the layout is cleared on the two
    // buttons that use getLorvaViaIcon.
    if (AppContext.useThemedIcons()) {
      registerBtn.setCompoundDrawableTintList(null);
      m_authenticateBtn.setCompoundDrawableTintList(null);
    }

    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Visibility is applied here, after onCreateView has assigned every button field, so flags set
    // before the view existed take effect.
    updateButtons();
  }

  public void setBankingButton(int labelId, int icon)
  {
    // Before the view exists only the fields change, and onCreateView applies them later. Once it
    // exists, a widget is updated only for a value that differs from the last stored one, which
    // avoids reloading the same drawable.
    if (m_bankingBtn != null) {
      if (m_bankingText != labelId) {
        m_bankingBtn.setText(labelId);
      }

      if (m_bankingIcon != icon) {
        setupCompoundDrawable(m_bankingBtn, icon);
      }
    }
    m_bankingText = labelId;
    m_bankingIcon = icon;
  }

  public void setOnLorvaViaEntryPointFragmentListener(LorvaViaEntryPointListener listener)
  {
    m_listener = listener;
  }

  public void setButtonFlags(int buttonFlags)
  {
    m_buttonFlags = buttonFlags;

    // m_registerContainer is null until onCreateView runs, so flags set earlier are only stored
    // and are applied in onViewCreated.
    if (m_registerContainer != null) {
      updateButtons();
    }
  }

  public void setRegisterBadge(int stringId)
  {
    // Stored so that a recreated view shows the same badge text.
    m_registerBadgeText = stringId;
    if (m_registerBadgeBtn != null) {
      m_registerBadgeBtn.setText(stringId);
    }
  }
}
