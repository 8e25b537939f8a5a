/*
 * Supplies the nine rows of a settings list. Row 0 is a Facebook log-in/log-out button, row 1 a
 * Facebook Like button for a page whose address comes from the preferences, row 2 a fixed layout,
 * and rows 3 to 8 text labels for personal info, audio, screen, memory, units and the pro option.
 * Every row is inflated afresh in getView, and only rows 2 and up are enabled as list items. Login
 * state comes from the SDK's current access token through isLoggedIn. Login is launched against
 * the ConfiguracionActivity given to the constructor, and each login request or logout is sent as
 * an analytics event.
 */
package com.lorlato;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;

public class MainBaseAdapter extends BaseAdapter {
    /**
     * Used for string resources and the window service.
     */
    Context miContext;
    ListView listView;
    Activity miActividad;
    /**
     * Activity from which the Facebook login flow is launched.
     */
    ConfiguracionActivity activityObject;
    CallbackManager miCallbackManager;
    LikeView likeView;
    LinearLayout btnLoginToLike;
    TextView textFacebookLogger;
    MainBaseAdapter yo = this;
    private SharedPreferences prefs;
    Context context;
    /**
     * Holds the recycled view passed to the latest getView call, before that call replaces it.
     */
    View viewGlobal;
    private ViewGroup parent;

    /**
     * context serves resources and system services, while actividad hosts the dialogs and supplies
     * the Application used for analytics.
     */
    public MainBaseAdapter(Context context, Activity actividad, ConfiguracionActivity myObject, ListView lista) {
        miContext = context;
        miActividad = actividad;
        activityObject = myObject;
        listView = lista;
    }

    @Override
    public int getCount() {
        // Fixed count matching cases 0 to 8 in getView; the two must change together.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object or id, so clicks on them can be told apart only by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows 0 and 1 are not clickable as list items, so taps reach only their own button and
        // Like view; rows 2 to 8 trigger the list's item click.
        if (position >= 2) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewGlobal = convertView;

        WindowManager wm = (WindowManager) miContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        this.parent = parent;
        // The inflater comes from the parent's context, so rows are inflated with the list's
        // theme.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // A new view is inflated on every call, whatever convertView holds, because each position
        // has its own layout and bindings.
        switch (position) {
            case 0:
                convertView = inflater.inflate(R.layout.list_row_14, null);
                btnLoginToLike = (LinearLayout) convertView.findViewById(R.id.btnLoginToLike);
                textFacebookLogger = (TextView) convertView.findViewById(R.id.tvLogin);
                // The label follows the current token: log in when none exists, log out otherwise.
                if (isLoggedIn() == false) {
                    textFacebookLogger.setText(miContext.getResources().getString(R.string.log_in));
                } else {
                    textFacebookLogger.setText(miContext.getResources().getString(R.string.log_out));
                }
                btnLoginToLike.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          // Schedules a rebuild of all rows, so this label and
                                                          // the Like button's enabled state are recomputed
                                                          // from the token on the next layout pass, after this
                                                          // handler has run.
                                                          notifyDataSetChanged();
                                                          if (!isLoggedIn()) {
                                                              // Logged out: asks for confirmation before starting
                                                              // login, and declining just cancels the dialog.
                                                              AlertDialog.Builder builder = new AlertDialog.Builder(miActividad);
                                                              builder.setTitle(miContext.getResources().getString(R.string.alert_facebook_titulo))
                                                                      .setMessage(miContext.getResources().getString(R.string.alert_facebook))
                                                                      .setCancelable(false)
                                                                      .setPositiveButton(miContext.getResources().getString(R.string.si),
                                                                              new DialogInterface.OnClickListener() {
                                                                                  public void onClick(DialogInterface dialog, int id) {
                                                                                      // Requests only the public_profile read permission,
                                                                                      // with the login UI launched from activityObject.
                                                                                      LoginManager.getInstance().logInWithReadPermissions(activityObject, Arrays.asList("public_profile"));
                                                                                      GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) miActividad.getApplication();
                                                                                      Tracker mTracker = application.getDefaultTracker();
                                                                                      // The event is sent when the user agrees to log in,
                                                                                      // before the login outcome is known.
                                                                                      mTracker.send(new HitBuilders.EventBuilder()
                                                                                              .setCategory("MainBaseAdapter (Configuración)")
                                                                                              .setAction("Facebook login")
                                                                                              .setLabel("Facebook login")
                                                                                              .build());
                                                                                  }
                                                                              })
                                                                      .setNegativeButton(miContext.getResources().getString(R.string.no),
                                                                              new DialogInterface.OnClickListener() {
                                                                                  public void onClick(DialogInterface dialog, int id) {
                                                                                      dialog.cancel();
                                                                                  }
                                                                              });
                                                              AlertDialog alert = builder.create();
                                                              alert.show();
                                                          } else {
                                                              // Logged in: logs out at once, with no confirmation,
                                                              // and records the logout.
                                                              LoginManager.getInstance().logOut();

                                                              GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) miActividad.getApplication();
                                                              Tracker mTracker = application.getDefaultTracker();
                                                              mTracker.send(new HitBuilders.EventBuilder()
                                                                      .setCategory("MainBaseAdapter (Configuración)")
                                                                      .setAction("Facebook logout")
                                                                      .setLabel("Facebook logout")
                                                                      .build());
                                                          }
                                                      }
                                                  }
                );
                break;
            case 1:
                convertView = inflater.inflate(R.layout.list_row_13, null);
                likeView = (LikeView) convertView.findViewById(R.id.likeView);
                likeView.setLikeViewStyle(LikeView.Style.STANDARD);
                likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
                prefs = parent.getContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                // The page address is taken from the url_facebook preference, falling back to the
                // string resource when the key is absent.
                String url = prefs.getString("url_facebook", miContext.getResources().getString(R.string.url_facebook));
                likeView.setObjectIdAndType(
                        url,
                        LikeView.ObjectType.PAGE
                );
                // Like errors are ignored and give the user no feedback.
                likeView.setOnErrorListener(new LikeView.OnErrorListener() {
                    @Override
                    public void onError(FacebookException error) {
                    }
                });

                // Liking is possible only while a Facebook access token exists.
                if (isLoggedIn() == true) {
                    likeView.setEnabled(true);
                } else {
                    likeView.setEnabled(false);
                }

                break;
            case 2:
                convertView = inflater.inflate(R.layout.list_row_15, null);
                break;

            case 3:
                convertView = inflater.inflate(R.layout.list_row_4, null);
                // Rows 3 to 8 share list_row_4 and differ only in their label text.
                TextView menu = (TextView) convertView.findViewById(R.id.Itemname);
                menu.setText(miContext.getResources().getString(R.string.info_pers));
                break;

            case 4:
                convertView = inflater.inflate(R.layout.list_row_4, null);
                menu = (TextView) convertView.findViewById(R.id.Itemname);
                menu.setText(miContext.getResources().getString(R.string.audio));
                break;

            case 5:
                convertView = inflater.inflate(R.layout.list_row_4, null);
                menu = (TextView) convertView.findViewById(R.id.Itemname);
                menu.setText(miContext.getResources().getString(R.string.pantalla));
                break;

            case 6:
                convertView = inflater.inflate(R.layout.list_row_4, null);
                menu = (TextView) convertView.findViewById(R.id.Itemname);
                menu.setText(miContext.getResources().getString(R.string.memoria));
                break;

            case 7:
                convertView = inflater.inflate(R.layout.list_row_4, null);
                menu = (TextView) convertView.findViewById(R.id.Itemname);
                menu.setText(miContext.getResources().getString(R.string.unidades));
                break;

            case 8:
                convertView = inflater.inflate(R.layout.list_row_4, null);
                menu = (TextView) convertView.findViewById(R.id.Itemname);
                menu.setText(miContext.getResources().getString(R.string.publicidad_pro));
                break;

        }
        return convertView;
    }

    /**
     * Any non-null current access token counts as logged in; its expiry is not checked here.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }
}
