/*
 * Keeps the app's local copy of server data for the signed-in account and answers queries about
 * it. Server responses enter through processResponse, processAuthResponse or
 * processSignupResponse, which fan out to private process methods. Their database writes run
 * together inside one db.doInTransaction call, while base64 images become files in a per-account
 * private directory and a few values go to shared preferences. Most getters read through the
 * cached activeAccount, so init must have loaded it, and each write path calls loadActiveAccount
 * again so the cache matches the stored account row.
 */
package com.telnovik.lifescale.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.telnovik.lifescale.beans.LifescalePrefs_;
import com.telnovik.lifescale.data.api.response.AccountResponse;
import com.telnovik.lifescale.data.api.response.CellMetaResponse;
import com.telnovik.lifescale.data.api.response.DataReportResponse;
import com.telnovik.lifescale.data.api.response.DataTypeResponse;
import com.telnovik.lifescale.data.api.response.FeatureResponse;
import com.telnovik.lifescale.data.api.response.MeasurementReadingResponse;
import com.telnovik.lifescale.data.api.response.MeasurementResponse;
import com.telnovik.lifescale.data.api.response.ReadingChangesResponse;
import com.telnovik.lifescale.data.api.response.ReadingResponse;
import com.telnovik.lifescale.data.api.response.ReportsResponse;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.api.response.RewardResponse;
import com.telnovik.lifescale.data.api.response.RewardsResponse;
import com.telnovik.lifescale.data.api.response.TimelineResponse;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.data.modal.DataReport;
import com.telnovik.lifescale.data.modal.DataType;
import com.telnovik.lifescale.data.modal.Feature;
import com.telnovik.lifescale.data.modal.Measurement;
import com.telnovik.lifescale.data.modal.MeasurementReading;
import com.telnovik.lifescale.data.modal.Reading;
import com.telnovik.lifescale.data.modal.Reward;
import com.telnovik.lifescale.util.CollectionUtils;
import com.telnovik.lifescale.util.GDCommon;
import com.telnovik.lifescale.util.Log;
import com.telnovik.lifescale.util.NumberUtils;
import com.telnovik.lifescale.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class LifescaleDataProvider
{
    private static final String TAG = "LDP";
    /**
     * Injected root context, used to open the database and to resolve per-account directories.
     */
    @RootContext
    Context context;

    /**
     * Generated preferences holding the install id, the active account id, pending signup
     * credentials and assorted app settings.
     */
    @Pref
    LifescalePrefs_ settings;

    /**
     * Created in init; every persisted account, reading, report, reward and config row goes
     * through it.
     */
    LifescaleClientDatabase db;
    /**
     * Cached active account; loadActiveAccount never leaves it null, and falls back to a blank
     * Account when no stored account matches.
     */
    Account activeAccount;

    /**
     * Runs once after injection. The install id is generated only while the preference is empty,
     * so getUuid returns the same value across launches; the database must exist before
     * loadActiveAccount can look up the account.
     */
    @AfterInject
    public void init()
    {
        if(StringUtils.isEmpty(settings.installId().get()))
        {
            settings.installId().put(UUID.randomUUID().toString());
        }

        db = new LifescaleClientDatabase(context);

        loadActiveAccount();
    }

    /**
     * Null or non-OK responses are returned untouched. Database writes share one transaction, then
     * file and preference updates follow, then the active account is reloaded.
     */
    public Response processResponse(final Response response)
    {
        if(response != null && response.isOK())
        {
            db.doInTransaction(new LifescaleClientDatabase.TransactionMethod()
            {
                @Override
                public boolean doWork(LifescaleClientDatabase db)
                {
                    processAuth(response);
                    processAccountInfo(response);
                    processReports(response);
                    processReadings(response);
                    processRewards(response);
                    processConfig(response);
                    processTimeline(response);

                    return true;
                }
            });

            // These write files or preferences rather than database rows, so they run after the
            // transaction.
            processGraphs(response);
            processBarcode(response);
            processCellMeta(response);

            // The transaction may have rewritten the active account row (auth key, profile,
            // points, config, timeline), so the cached copy is refreshed.
            loadActiveAccount();
        }

        return response;
    }

    /**
     * Requires an OK response with a nonzero accountId. The account, new or existing, gets the
     * caller's username and the returned auth key, becomes active, and only then is the rest of
     * the response processed.
     */
    public Response processAuthResponse(String username, String password, Response response)
    {
        if(response != null && response.isOK() && response.accountId != null && response.accountId != 0)
        {
            Account account = db.getAccount(response.accountId);

            if(account == null)
            {
                account = new Account();
                account.accountId = response.accountId;
            }

            account.username = username;
            account.authKey = response.authKey;
            db.saveAccount(account);
            settings.activeAccount().put(response.accountId);
            // Must precede processResponse: processReadings stamps readings with
            // activeAccount.accountId, not response.accountId, so the new account has to be active
            // first.
            loadActiveAccount();

            response = processResponse(response);
        }

        return response;
    }

    /**
     * Handles only account data from a signup; readings, reports and config in the response are
     * not processed here. Requires both accountInfo and authKey.
     */
    public Response processSignupResponse(final Response response)
    {
        if(response != null && response.isOK() && response.accountInfo != null && response.authKey != null)
        {
            db.doInTransaction(new LifescaleClientDatabase.TransactionMethod()
            {
                @Override
                public boolean doWork(LifescaleClientDatabase db)
                {
                    Account account = db.getAccount(response.accountId);

                    if(account == null)
                    {
                        account = new Account();
                        account.accountId = response.accountId;
                    }

                    account.username = response.accountInfo.username;
                    account.authKey = response.authKey;

                    db.saveAccount(account);

                    // authKey is non-null by the guard above, so the missing-authKey exception in
                    // processAccountInfo cannot fire on this path.
                    processAccountInfo(response);

                    return true;
                }
            });

            settings.activeAccount().put(response.accountId);
            loadActiveAccount();
        }

        return response;
    }

    /**
     * Only refreshes the key of an account already stored; an unknown accountId is ignored.
     */
    private void processAuth(Response response)
    {
        if(response.authKey != null)
        {
            Account account = db.getAccount(response.accountId);
            if(account != null)
            {
                account.authKey = response.authKey;

                db.saveAccount(account);
            }
        }
    }

    /**
     * Each map key becomes the image name, so a key like "weight" is written as weight.png and
     * read back through getGraphFile("weight").
     */
    private void processGraphs(Response response)
    {
        if(!CollectionUtils.isEmpty(response.graphs))
        {
            for(Map.Entry<String, String> e : response.graphs.entrySet())
            {
                saveImage(response.accountId, e.getKey(), e.getValue());
            }
        }
    }

    private void processBarcode(Response response)
    {
        if(response.barcodeImage != null)
        {
            saveImage(response.accountId, "barcode", response.barcodeImage);
        }
    }

    /**
     * Returns the path whether or not the file exists; hasBarcode checks existence.
     */
    public File getBarcodeFile()
    {
        return new File(getAccountDir(activeAccount.accountId), "barcode.png");
    }

    public boolean hasBarcode()
    {
        File file = getBarcodeFile();

        return file.exists();
    }

    public File getGraphFile(String type)
    {
        return new File(getAccountDir(activeAccount.accountId), type + ".png");
    }

    public File getFeatureFile(String type)
    {
        return new File(getAccountDir(activeAccount.accountId), "feature_" + type + ".png");
    }

    public File getTimelineFile()
    {
        return new File(getAccountDir(activeAccount.accountId), "timeline.png");
    }

    /**
     * Context.getDir creates the directory when absent; account 42 maps to the name "act_42".
     */
    private File getAccountDir(long accountId)
    {
        return context.getDir(String.format("act_%d", accountId), Context.MODE_PRIVATE);
    }

    private void saveImage(long accountId, String type, String base64Data)
    {
        saveImage(accountId, type, "png", base64Data);
    }

    /**
     * Writes decoded image bytes as type.extension in the account directory, or deletes that file
     * when the data decodes to nothing.
     */
    private void saveImage(long accountId, String type, String extension, String base64Data)
    {
        FileOutputStream fos = null;

        try
        {
            File accountDir = getAccountDir(accountId);
            String name = type + "." + extension;
            File img = new File(accountDir, name);

            // The resolved file must stay inside the account directory; a type such as "../x"
            // resolves to the parent and is logged and skipped. The trailing separator stops a
            // sibling directory whose name merely starts with the same text from passing the
            // prefix test.
            String accountPath = accountDir.getCanonicalPath() + File.separator;
            if(!img.getCanonicalPath().startsWith(accountPath))
            {
                Log.i(TAG, "image name outside account directory: " + name);
                return;
            }

            // Android's Base64.decode throws IllegalArgumentException on malformed input; that
            // lands in the catch below and the existing file is left as it was.
            byte[] data = Base64.decode(base64Data, Base64.DEFAULT);

            if(data.length > 0)
            {
                // FileOutputStream truncates any existing file, so a new image replaces the old
                // one.
                fos = new FileOutputStream(img);
                fos.write(data);
            }
            else
            {
                // empty image data removes the stored image
                img.delete();
            }
        }
        catch (Exception e)
        {
            // Failures are only logged; callers get no signal that the image was not stored.
            Log.i(TAG, e.getMessage());
        }
        finally
        {
            GDCommon.close(fos);
        }
    }

    /**
     * Text reports are stored one per type key; for data reports the map key is unused and the
     * DataReport is built from the value alone.
     */
    private void processReports(Response response)
    {
        ReportsResponse reports = response.reports;

        if(reports != null)
        {
            if (CollectionUtils.isNotEmpty(reports.text))
            {
                for (Map.Entry<String, String> e : reports.text.entrySet())
                {
                    db.storeReportText(response.accountId, e.getKey(), e.getValue());
                }
            }

            if (CollectionUtils.isNotEmpty(reports.data))
            {
                for (Map.Entry<String, DataReportResponse> e : reports.data.entrySet())
                {
                    db.storeDataReport(new DataReport(response.accountId, e.getValue()));
                }
            }
        }
    }

    /**
     * Flattens each measurement entry's values into one Reading per data type, saving them in
     * batches.
     */
    private void processReadings(Response response)
    {
        if(!CollectionUtils.isEmpty(response.readings))
        {
            // The batch is flushed only after a whole measurement entry is added, so a batch can
            // exceed 20: 18 pending readings plus an entry with 5 values are saved together as 23.
            List<Reading> readings = new ArrayList<Reading>(20);

            for(MeasurementReadingResponse msrReading : response.readings)
            {
                if(!CollectionUtils.isEmpty(msrReading.data))
                {
                    for(ReadingResponse readingResponse : msrReading.data)
                    {
                        Reading reading = new Reading();
                        reading.measurementName = msrReading.name;
                        reading.date = msrReading.date;
                        reading.dataValue = readingResponse.value;
                        reading.dataType = readingResponse.dataType;
                        // Readings are tied to the cached active account, not to
                        // response.accountId.
                        reading.accountId = activeAccount.accountId;
                        // Every value from the same server entry shares this group id, which
                        // getMeasurementReadings uses to regroup them.
                        reading.groupId = msrReading.userDataEntryId;
                        reading.id = readingResponse.id;

                        readings.add(reading);
                    }

                    if(readings.size() >= 20)
                    {
                        db.saveReadings(activeAccount.accountId, readings);
                        readings.clear();
                    }
                }
            }

            // Saves whatever remains below the batch threshold.
            if(readings.size() > 0)
            {
                db.saveReadings(activeAccount.accountId, readings);
            }
        }
    }

    /**
     * Copies server profile fields onto the stored account, creating it when missing.
     */
    private void processAccountInfo(Response response)
    {
        if(response.accountInfo != null)
        {
            AccountResponse accountResponse = response.accountInfo;
            Account account = db.getAccount(response.accountId);

            if(account == null)
            {
                account = new Account();
                account.accountId = response.accountId;
                // A new account cannot be created without an auth key; the exception propagates
                // out of this method and out of the transaction callback.
                if(response.authKey == null)
                {
                    throw new IllegalArgumentException("authKey missing for new account");
                }
                else
                {
                    account.authKey = response.authKey;
                }
            }

            account.athlete = accountResponse.athlete;
            account.firstName = accountResponse.firstName;
            account.lastName = accountResponse.lastName;
            account.birthDate = accountResponse.birthDate;

            account.barcodeId = accountResponse.barcodeId;
            account.fullBarcodeId = accountResponse.fullBarcodeId;
            account.height = accountResponse.height;
            account.weeklyEmail = accountResponse.weeklyEmail;

            // A missing gender leaves isMale as stored; any value other than "male" sets it false.
            if(accountResponse.gender != null)
            {
                account.isMale = StringUtils.isEqual(accountResponse.gender, "male");
            }

            account.email = accountResponse.email;
            account.username = accountResponse.username;

            // Cleared because the stored profile now matches what the server sent.
            account.requiresUpload = false;

            db.saveAccount(account);
        }
    }

    /**
     * Features, data types and customization are stored before the config version is recorded on
     * the account.
     */
    private void processConfig(Response response)
    {
        processFeatures(response);
        processDataTypes(response);
        processCustomization(response);

        if(response.configVersion != null)
        {
            Account account = db.getAccount(response.accountId);

            if(account != null)
            {
                account.configVersion = response.configVersion;
                saveAccount(account);
            }

            // Runs inside processResponse's transaction; processResponse reloads the account again
            // once that transaction ends.
            loadActiveAccount();
        }
    }

    /**
     * A measurement whose dataTypes is null is left out of both the measurement list and the data
     * type saves; an empty but non-null list still saves the measurement with no data types.
     */
    private void processDataTypes(Response response)
    {
        if(!CollectionUtils.isEmpty(response.measurements))
        {
            List<Measurement> measurements = new ArrayList<Measurement>();

            for(MeasurementResponse msrResp : response.measurements)
            {
                if(msrResp.dataTypes != null)
                {
                    measurements.add(new Measurement(response.accountId, msrResp));
                    List<DataType> dataTypes = new ArrayList<DataType>();

                    for(DataTypeResponse dtResp : msrResp.dataTypes)
                    {
                        dataTypes.add(new DataType(response.accountId, msrResp.name, dtResp));
                    }

                    // Data types are saved per measurement name, while all measurements are saved
                    // together after the loop.
                    db.saveDataTypes(response.accountId, msrResp.name, dataTypes);
                }
            }

            db.saveMeasurements(response.accountId, measurements);
        }
    }

    /**
     * Each feature's icon, when present, is saved as a png under the name from
     * feature.getIconKey().
     */
    private void processFeatures(Response response)
    {
        if(!CollectionUtils.isEmpty(response.features))
        {
            List<Feature> features = new ArrayList<Feature>(response.features.size());

            for(FeatureResponse featureResponse : response.features)
            {
                Feature feature = new Feature(response.accountId, featureResponse);
                features.add(feature);

                if(featureResponse.icon != null)
                {
                    saveImage(response.accountId, feature.getIconKey(), featureResponse.icon);
                }
            }

            db.saveFeatures(response.accountId, features);
        }
    }

    /**
     * Logos use the extension "logo", giving main_logo.logo and company.logo, the names
     * getMainLogo and getCompanyLogo look for.
     */
    private void processCustomization(Response response)
    {
        if(response.customization != null)
        {
            // Empty strings are skipped, so an empty logo value never reaches saveImage's delete
            // branch and cannot remove a stored logo.
            if(StringUtils.isNotEmpty(response.customization.mainLogo))
            {
                saveImage(response.accountId, "main_logo", "logo", response.customization.mainLogo);
            }

            if(StringUtils.isNotEmpty(response.customization.companyLogo))
            {
                saveImage(response.accountId, "company", "logo", response.customization.companyLogo);
            }

            Account account = db.getAccount(response.accountId);

            if(account != null)
            {
                account.primaryColor = response.customization.primaryColor;
                account.primaryColorText = response.customization.primaryColorText;

                saveAccount(account);
            }
        }
    }

    /**
     * A null rewardList leaves stored rewards alone, but the account's point totals are still
     * updated from the same block.
     */
    private void processRewards(Response response)
    {
        if(response.rewards != null)
        {
            RewardsResponse rewardInfo = response.rewards;

            if(rewardInfo.rewardList != null)
            {
                List<Reward> rewards = new ArrayList<Reward>();

                for(RewardResponse rewardResponse : rewardInfo.rewardList)
                {
                    rewards.add(new Reward(response.accountId, rewardResponse));
                }

                db.saveRewards(response.accountId, rewards);
            }

            Account account = db.getAccount(response.accountId);
            if(account != null)
            {
                account.totalPoints = rewardInfo.maxPoints;
                account.points = rewardInfo.userPoints;
                db.saveAccount(account);
            }
        }
    }

    /**
     * Only non-empty values overwrite the stored signup code and startup URL.
     */
    private void processCellMeta(Response response)
    {
        if(response.cellMeta != null)
        {
            CellMetaResponse meta = response.cellMeta;

            if(StringUtils.isNotEmpty(meta.signupCode))
            {
                setSignupCode(meta.signupCode);
            }

            if(StringUtils.isNotEmpty(meta.compUrl))
            {
                setStartupUrl(meta.compUrl);
            }
        }
    }

    /**
     * Timeline settings and image are stored only when the account already exists.
     */
    private void processTimeline(Response response)
    {
        if(response.timeline != null)
        {
            TimelineResponse timeline = response.timeline;
            Account account = db.getAccount(response.accountId);

            if(account != null)
            {
                account.timelineEnabled = timeline.enabled;
                account.timelineTitle = timeline.title;
                account.timelineAppFeature = timeline.appFeature;
                account.timelineAppFeatureUrl = timeline.appFeatureUrl;

                db.saveAccount(account);

                if(timeline.image != null)
                {
                    saveImage(account.accountId, "timeline", timeline.image);
                }
            }
        }
    }

    /**
     * Builds a report-type to text map from the cursor's "type" and "reportText" columns; if two
     * rows share a type, the later row wins. The cursor is closed even if reading it throws.
     */
    public Map<String, String> getReports()
    {
        Cursor c = db.getReportText(activeAccount.accountId);
        Map<String, String> reports;

        try
        {
            reports = new HashMap<String, String>();
            int keyCol = c.getColumnIndex("type");
            int valCol = c.getColumnIndex("reportText");

            while(c.moveToNext())
            {
                reports.put(c.getString(keyCol), c.getString(valCol));
            }
        }
        finally
        {
            GDCommon.closeCursor(c);
        }

        return reports;
    }

    public List<Reward> getRewards()
    {
        return db.getRewards(activeAccount.accountId);
    }

    public List<Feature> getFeatures()
    {
        return db.getFeatures(activeAccount.accountId);
    }

    public int getTotalPoints()
    {
        return NumberUtils.defaultValue(activeAccount.totalPoints);
    }

    public int getUserPoints()
    {
        return NumberUtils.defaultValue(activeAccount.points);
    }

    /**
     * The preference holds epoch milliseconds; an unset value gives null rather than a date.
     */
    public Date getLastUpdate()
    {
        Long lastUpdate = settings.lastUpdate().get();

        return lastUpdate == null ? null : new Date(lastUpdate);
    }

    public Map<String, DataReport> getDataReports()
    {
        return db.getDataReports(activeAccount.accountId);
    }

    public List<Measurement> getMeasurements()
    {
        return db.getMeasurements(activeAccount.accountId);
    }

    public List<DataType> getDataTypesForMeasurement(String measurementName)
    {
        return db.getDataTypesForMeasurement(activeAccount.accountId, measurementName);
    }

    public void saveReadings(List<Reading> readings)
    {
        db.saveReadings(activeAccount.accountId, readings);
    }

    public String getDefaultDataType()
    {
        return settings.defaultDataType().get();
    }

    public void setDefaultDataType(String dataType)
    {
        settings.defaultDataType().put(dataType);
    }

    public List<Reading> getReadingsToUpload()
    {
        return db.getReadingsToUpload(activeAccount.accountId);
    }

    /**
     * Processes the upload response normally, then maps each local reading id to the server's id.
     */
    public void markReadingsAsUploaded(final List<Map<String, Long>> currentReadingIds, final Response response)
    {
        processResponse(response);
        // Results are paired with the submitted groups by position, so the id update runs only
        // when the response has exactly one change entry per submitted group.
        if(response.isOK() && CollectionUtils.size(response.readingChanges) == currentReadingIds.size())
        {
            db.doInTransaction(new LifescaleClientDatabase.TransactionMethod()
            {
                @Override
                public boolean doWork(LifescaleClientDatabase db)
                {
                    for(int pos = 0; pos < response.readingChanges.size(); pos++)
                    {
                        ReadingChangesResponse changeResponse = response.readingChanges.get(pos);
                        if(changeResponse.isOK())
                        {
                            Map<String, Long> readingIds = currentReadingIds.get(pos);
                            // readingIds maps data type to the local id that was uploaded; dataIds
                            // maps data type to the server's id.
                            for(String dataType : changeResponse.dataIds.keySet())
                            {
                                Long oldId = readingIds.get(dataType);
                                Long newId = changeResponse.dataIds.get(dataType);
                                // A missing server id stops the whole loop, and false is handed
                                // back to doInTransaction for all groups.
                                if(newId == null)
                                {
                                    return false;
                                }

                                try
                                {
                                    db.updateReadingId(oldId, newId, changeResponse.userDataEntryId);
                                }
                                catch(Exception e)
                                {
                                    // When the id update fails and the server reports a duplicate,
                                    // the local reading is removed, since the server already holds
                                    // that entry.
                                    if(changeResponse.isDuplicate())
                                    {
                                        db.deleteReading(oldId);
                                    }
                                    else
                                    {
                                        Log.e(TAG, "exception caught updating reading ids (but it wasn't a duplicate): %s", e.getMessage());
                                    }
                                }
                            }
                        }
                    }

                    return true;
                }
            });
        }
    }

    public List<Reading> getReadings(String dataType, int limit)
    {
        return db.getReadings(activeAccount.accountId, dataType, limit);
    }

    /**
     * Fetches up to limit readings for each data type of the measurement and regroups them by
     * group id into MeasurementReading rows, one slot per data type.
     */
    public List<MeasurementReading> getMeasurementReadings(String measurementName, int limit)
    {
        List<DataType> dataTypes = db.getDataTypesForMeasurement(activeAccount.accountId, measurementName);
        HashMap<Long, MeasurementReading> groupedReadings = new HashMap<Long, MeasurementReading>();

        int pos = 0;
        for(DataType dataType : dataTypes)
        {
            List<Reading> dataTypeReadings = db.getReadings(activeAccount.accountId, dataType.dataType, limit);
            for(Reading reading : dataTypeReadings)
            {
                MeasurementReading msrReading = groupedReadings.get(reading.groupId);
                if(msrReading == null)
                {
                    // Sized to the number of data types; pos gives each data type its fixed slot
                    // in that order.
                    msrReading = new MeasurementReading(dataTypes.size());
                    msrReading.date = reading.date;
                    groupedReadings.put(reading.groupId, msrReading);
                }

                msrReading.addReading(pos, reading);
            }

            pos++;
        }

        List<MeasurementReading> readings = new ArrayList<MeasurementReading>(groupedReadings.values());

        // With limit 0 or less the rows are neither sorted nor trimmed and come back in HashMap
        // order. Otherwise, with 2 data types and limit 10, up to 20 readings form at most 20
        // groups, sorted newest first by reversing compareTo and cut to 10.
        if(limit > 0)
        {
            Collections.sort(readings, new Comparator<MeasurementReading>(){
                @Override
                public int compare(MeasurementReading lhs, MeasurementReading rhs)
                {
                    return rhs.compareTo(lhs);
                }
            });

            if(readings.size() > limit)
            {
                readings = readings.subList(0, limit);
            }
        }

        return readings;
    }

    /**
     * An id of 0 or less, or one with no stored account, yields a blank Account; a stale stored id
     * is reset to 0.
     */
    private void loadActiveAccount()
    {
        long accountId = settings.activeAccount().get();

        if(accountId > 0)
        {
            activeAccount = db.getAccount(accountId);

            if(activeAccount == null)
            {
                settings.activeAccount().put(0L);
                activeAccount = new Account();
            }
        }
        else
        {
            activeAccount = new Account();
        }
    }

    /**
     * Persists the choice before reloading, so the active account survives restarts.
     */
    public void changeActiveAccount(long accountId)
    {
        settings.activeAccount().put(accountId);
        loadActiveAccount();
    }

    public Account getActiveAccount()
    {
        return activeAccount;
    }

    public void saveAccount(Account account)
    {
        db.saveAccount(account);
    }

    /**
     * Sets an in-memory active account that is not saved to the database, and keeps the signup
     * credentials in preferences. The next loadActiveAccount replaces this object.
     */
    public Account createSignupActiveAccount(String username, String authKey)
    {
        activeAccount = new Account();
        activeAccount.username = username;
        activeAccount.authKey = authKey;

        settings.edit()
                .newAccountUsername().put(username)
                .newAccountAuthKey().put(authKey)
                .apply();

        return activeAccount;
    }

    public String getNewAccountUsername()
    {
        return settings.newAccountUsername().get();
    }

    /**
     * Only the username decides whether a pending signup exists.
     */
    public boolean hasNewAccount()
    {
        return StringUtils.isNotEmpty(settings.newAccountUsername().get());
    }

    public String getNewAccountAuthkey()
    {
        return settings.newAccountAuthKey().get();
    }

    /**
     * Removes both pending-signup values in one edit.
     */
    public void clearNewAccountInfo()
    {
        settings.edit()
                .newAccountAuthKey()
                .remove()
                .newAccountUsername()
                .remove()
                .apply();
    }

    public long getStoredVersionCode()
    {
        return settings.previousVersion().get();
    }

    public void setStoredVersionCode(long newCode)
    {
        settings.previousVersion().put(newCode);
    }

    public String getStartupUrl()
    {
        return settings.startupUrl().get();
    }

    public void setStartupUrl(String url)
    {
        settings.startupUrl().put(url);
    }

    public String getSignupCode()
    {
        return settings.signupCode().get();
    }

    public void setSignupCode(String signupCode)
    {
        settings.signupCode().put(signupCode);
    }

    /**
     * After deleting all accounts, switching to id 0 leaves a blank active account.
     */
    public void reset()
    {
        db.deleteAccounts();
        changeActiveAccount(0);
    }

    public String getDefaultUsername()
    {
        return settings.defaultUsername().get();
    }

    public void setDefaultUsername(String defaultUsername)
    {
        settings.defaultUsername().put(defaultUsername);
    }

    public String getUuid()
    {
        return settings.installId().get();
    }

    public String getCellNumber()
    {
        return settings.cellNumber().get();
    }

    public void setCellNumber(String cellNumber)
    {
        settings.cellNumber().put(cellNumber);
    }

    /**
     * Returns null rather than a missing file, so callers can test for a stored logo directly.
     */
    public File getMainLogo()
    {
        File file = new File(getAccountDir(activeAccount.accountId), "main_logo.logo");

        if(!file.exists())
        {
            file = null;
        }

        return file;
    }

    public File getCompanyLogo()
    {
        File file = new File(getAccountDir(activeAccount.accountId), "company.logo");

        if(!file.exists())
        {
            file = null;
        }

        return file;
    }
}
