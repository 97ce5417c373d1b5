/*
 * Builds navigation directions leading away from the main menu. One direction carries a required
 * login string to the profile destination, and the other goes to the visitors destination with no
 * arguments. ActionMainMenuToProfile keeps its arguments in a map keyed by name and copies them
 * into a fresh Bundle when navigation asks for them. Its equals and hashCode combine the login
 * with the action id, so two directions compare equal only when both match.
 */
package ru.quavinia.android.ui.menu;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dating.mylove.R;

import java.util.HashMap;

public class MenuFragmentDirections {
  @NonNull
  public static ActionMainMenuToProfile actionMainMenuToProfile(@NonNull String login) {
    return new ActionMainMenuToProfile(login);
  }

  @NonNull
  public static NavDirections actionMainMenuToVisitorsFragment() {
    // Nothing needs to travel with this action, so ActionOnlyNavDirections wraps just the action
    // id.
    return new ActionOnlyNavDirections(R.id.action_main_menu_to_visitorsFragment);
  }

  public static class ActionMainMenuToProfile implements NavDirections {
    /**
     * The map holds arguments under their names; only "login" is ever stored.
     */
    private final HashMap arguments = new HashMap();

    private ActionMainMenuToProfile(@NonNull String login) {
      if (login == null) {
        throw new IllegalArgumentException("Argument \"login\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("login", login);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // A new Bundle is built on each call, and the key "login" must match the name the receiving
      // destination reads.
      Bundle __result = new Bundle();
      if (arguments.containsKey("login")) {
        String login = (String) arguments.get("login");
        __result.putString("login", login);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_main_menu_to_profile;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getLogin() {
      return (String) arguments.get("login");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionMainMenuToProfile that = (ActionMainMenuToProfile) object;
      // Presence of the key is compared first, then the value with null-safe equality, then the
      // action id.
      if (arguments.containsKey("login") != that.arguments.containsKey("login")) {
        return false;
      }
      if (getLogin() != null ? !getLogin().equals(that.getLogin()) : that.getLogin() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Uses the usual 31-multiplier scheme over the login hash (0 when null) and the action id,
      // which keeps it consistent with equals.
      result = 31 * result + (getLogin() != null ? getLogin().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMainMenuToProfile(actionId=" + getActionId() + "){"
          + "login=" + getLogin()
          + "}";
    }
  }
}
