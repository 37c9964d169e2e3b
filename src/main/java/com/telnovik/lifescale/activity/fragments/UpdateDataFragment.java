/*
 * Runs the data sync behind a progress dialog: afterViews locks orientation, shows the dialog and
 * starts runLifescaleUpdater on a background thread. That method picks a full update when the
 * active account has never had one or the last one was more than a day ago, and a partial one
 * otherwise. Server responses pass through processResponse, which throws UpdateException on a
 * missing or failed response and so stops all later steps. Both paths end in finishedDownload on
 * the UI thread, which dismisses the dialog, restores orientation changes and then either notifies
 * the activity or shows the error and goes back after two seconds.
 */
package com.telnovik.lifescale.activity.fragments;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.LifescaleServerConnector;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.util.DateUtils;
import com.telnovik.lifescale.util.Log;
import com.telnovik.lifescale.util.StringUtils;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.updating_data)
public class UpdateDataFragment extends LifescaleFragment
{
  public static final String TAG = "UpdateDataActivity";
  @Bean
  LifescaleDataProvider dataProvider;
  @Bean
  LifescaleServerConnector serverConnector;
  ProgressDialog updateDialog;
  private boolean fullUpdate;

  public static final String[] graphTypes =
    {
      "weight",
      "body_fat",
      "blood_pressure",
      "bmi",
      "lean_mass",
      "historical" };

  @AfterViews
  public void afterViews()
  {
    blockOrientationChange();
    updateDialog = new ProgressDialog(getActivity());
    updateDialog.setMessage("Downloading data...\n(128 bit encryption)");
    updateDialog.show();

    Log.i(TAG, "Starting Updater");

    runLifescaleUpdater();
  }

  @Background
  public void runLifescaleUpdater()
  {
    Account account = dataProvider.getActiveAccount();
    boolean updaterFull;

    // 60 * 60 * 24 is 86400 seconds. A gap of 90000 seconds selects a full update; a gap of 3600
    // selects a partial one.
    if (account.lastFullUpdate == null) // FIRST Run
      updaterFull = true;
    else
    // Get secs since last update
      updaterFull = DateUtils.secondsDiff(account.lastFullUpdate) > 60 * 60 * 24; // 1day

    if (updaterFull)
    {
      doFullUpdate();
    }
    else
      doPartialUpdate();
  }

  private void doPartialUpdate()
  {
    try
    {
      // The time is taken before any network call, so the stored lastUpdate marks when this sync
      // began. It is saved only after every step has succeeded, since any UpdateException jumps
      // straight to the catch.
      Date currentUpdateDate = new Date();
      serverConnector.uploadAccountChanges();
      serverConnector.uploadReadings();
      processResponse(serverConnector.downloadUpdate());

      Account account = dataProvider.getActiveAccount();
      account.lastUpdate = currentUpdateDate;
      dataProvider.saveAccount(account);
      finishedDownload(true, null);
    }
    catch (UpdateException e)
    {
      Log.i(TAG, "UpdateException: %s", e.getMessage());
      finishedDownload(false, e.getMessage());
    }
  }

  private void doFullUpdate()
  {
    try
    {
      boolean updateConfig = true;
      Date currentUpdateDate = new Date();

      // A new account downloads its initial data instead of uploading. updateConfig stays true in
      // this branch, so the config is always fetched for it.
      if (dataProvider.hasNewAccount())
      {
        processResponse(serverConnector.downloadInitialAccount());
      }
      else
      {
        serverConnector.uploadAccountChanges();
        serverConnector.uploadReadings();

        Response r = serverConnector.downloadAccountInfo();

        processResponse(r);

        // Configs only update when the server's version number doesn't
        // match the version number we have stored in the client settings
        Account account = dataProvider.getActiveAccount();
        // The config download is skipped only when a stored version exists and equals the one in
        // the account info response. A null stored version always forces the download.
        if (account.configVersion != null
            && StringUtils.isEqual(r.serverConfigVersion, account.configVersion))
        {
          updateConfig = false;
        }

      }
      // These downloads run in this fixed order. The first failing one throws, leaving the later
      // ones undone and lastFullUpdate unchanged.
      processResponse(serverConnector.downloadGraphs());
      processResponse(serverConnector.downloadReports());
      processResponse(serverConnector.downloadBarcode());
      processResponse(serverConnector.downloadRewards());
      processResponse(serverConnector.downloadTimeline());
      if (updateConfig)
        processResponse(serverConnector.downloadConfig());

      Account account = dataProvider.getActiveAccount();
      // Both timestamps are set, so the next run measures the one-day interval from the start of
      // this sync.
      account.lastFullUpdate = currentUpdateDate;
      account.lastUpdate = currentUpdateDate;
      dataProvider.saveAccount(account);

      // Dismiss our progress dialog
      finishedDownload(true, null);
    }
    catch (UpdateException e)
    {
      Log.i(TAG, "UpdateException: %s", e.getMessage());
      finishedDownload(false, e.getMessage());
    }
  }

  /**
   * A null response becomes error code 0 with a generic message. A response that is not OK carries
   * its own code and message into the exception.
   */
  private void processResponse(Response r)
  {
    if (r == null)
      throw new UpdateException(0, "An error occured, please try again later");
    else if (r.isOK() == false)
    {
      throw new UpdateException(r.errorCode, r.errorMessage);
    }
  }

  @UiThread
  public void updateProgress(int download)
  {
    // The dialog is null once finishedDownload has run, so late progress calls are ignored.
    if (updateDialog != null)
    {
      updateDialog.setProgress(download);
    }
  }

  @UiThread
  public void finishedDownload(boolean success, String error)
  {
    // A failure while dismissing is only logged, so orientation is still unblocked and the result
    // still reaches the activity.
    try
    {
      updateDialog.dismiss();
    }
    catch (Exception e)
    {
      Log.e("%s cauight dismissing modal: %s", e.getClass().getSimpleName(),
          e.getMessage());
    }
    updateDialog = null;

    unblockOrientationChange();
    if (!success)
    {
      // getActivity is null once the fragment is detached. The toast is then skipped, but the
      // delayed return is still scheduled.
      if (getActivity() != null)
      {
        Toast.makeText(getActivity(),
            String.format("Unable to complete the update. %s.", error),
            Toast.LENGTH_LONG).show();
      }
      delayReturn();
    }
    else
    {
      if (getLifescaleActivity() != null)
      {
        getLifescaleActivity().updateDataFragmentFinished();
      }
    }
  }

  /**
   * Runs on the UI thread 2000 ms after being called, so the error toast is visible before the
   * previous fragment is restored.
   */
  @UiThread(delay = 2000)
  public void delayReturn()
  {
    if (getLifescaleActivity() != null)
    {
      getLifescaleActivity().backFragment();
    }
  }

  /**
   * Toastable Exception which has a hidden error code
   */
  static class UpdateException extends RuntimeException
  {
    /**
     * Holds the code from the failed response, or 0 when no response came back. The message kept
     * by the superclass is what the toast shows.
     */
    Integer errorCode;

    public UpdateException(Integer code, String message)
    {
      super(message);
      errorCode = code;
    }

    public Integer getErrorCode()
    {
      return errorCode;
    }

  }

}
