/*
 * Bottom sheet listing the SecondFactor choices passed in through createBundle, reporting the
 * chosen one, or the sheet's dismissal, to an AuthSelectListener. The list travels as a serialized
 * fragment argument, is read when the view is built and is handed to a SecondFactorAdapter.
 * Selecting an item does not close the sheet, so the listener receives the fragment in order to
 * dismiss it.
 */
package atws.shared.activity.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import atws.shared.ui.SelectableListAdapter;
import atws.shared.ui.TwsBottomSheetDialogFragment;

import java.util.ArrayList;

import auth.SecondFactor;

import resources.ViewIds;
import resources.ThemeOverlay;

public class SelectAuthFragment extends TwsBottomSheetDialogFragment
{
  private AuthSelectListener m_listener;
  private SecondFactorAdapter m_secondFactorAdapter;

  /**
   * The key must match the one read in onCreateViewGuarded; the returned Bundle is meant to be set
   * as this fragment's arguments before the fragment is shown.
   */
  public static Bundle createBundle(ArrayList<SecondFactor> secondFactorList)
  {
    Bundle args = new Bundle();
    args.putSerializable("atws.auth.second_factor.list", secondFactorList);
    return args;
  }

  public interface AuthSelectListener
  {
    void onSecondFactorSelected(SelectAuthFragment fragment, SecondFactor secondFactor);
    void onDismissed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Back presses and taps outside do not close the sheet, so it ends only when code dismisses
    // it.
    setCancelable(false);
  }

  @Override
  public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(ThemeOverlay.select_auth_fragment, container, false);
    RecyclerView secondFactorRV = view.findViewById(ViewIds.second_factor_list);
    ArrayList<SecondFactor> secondFactorList = (ArrayList<SecondFactor>) getArguments().getSerializable("atws.auth.second_factor.list");
    m_secondFactorAdapter = new SecondFactorAdapter(secondFactorList, getContext());
    secondFactorRV.setAdapter(m_secondFactorAdapter);
    m_secondFactorAdapter.setItemClickListener(new SelectableListAdapter.ItemClickListener<SecondFactor>()
    {
      @Override
      public void onItemClick(SelectableListAdapter adapter, SecondFactor item, View view)
      {
        if (m_listener != null) {
          m_listener.onSecondFactorSelected(SelectAuthFragment.this, item);
        }
      }
    });

    return view;
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog)
  {
    // onDismissed fires on every dismissal, including one made after a selection, so the listener
    // sees both calls.
    super.onDismiss(dialog);
    if (m_listener != null) {
      m_listener.onDismissed();
    }
  }

  public void setOnLorvaViaSelectAuthFragmentListener(AuthSelectListener listener)
  {
    m_listener = listener;
  }
}
