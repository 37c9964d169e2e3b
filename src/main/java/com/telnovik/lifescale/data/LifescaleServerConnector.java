/*
 * Sends requests to the Lifescale server as JSON and passes each parsed Response to the data
 * provider for handling. Every public method builds a path, plus a request object for posts, and
 * calls doGet or doPost. Those prefix AppConfig's base URL, attach headers, run the request on a
 * fresh HttpClient and convert the UTF-8 body through ApiConverter. Any exception inside the try
 * becomes a Response with status 0 and a fixed message, not a throw. Authorization uses pending
 * new-account credentials if present, otherwise the active account; authenticate and sendCellMeta
 * send none.
 */
package com.telnovik.lifescale.data;

import com.telnovik.lifescale.application.AppConfig;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.api.request.AccountRequest;
import com.telnovik.lifescale.data.api.request.AuthenticateRequest;
import com.telnovik.lifescale.data.api.request.CellMetaRequest;
import com.telnovik.lifescale.data.api.request.ReadingRequest;
import com.telnovik.lifescale.data.api.request.ReadingsRequest;
import com.telnovik.lifescale.data.api.request.SignupRequest;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.data.modal.Reading;
import com.telnovik.lifescale.util.AuthUtils;
import com.telnovik.lifescale.util.CollectionUtils;
import com.telnovik.lifescale.util.DateUtils;
import com.telnovik.lifescale.util.GDCommon;
import com.telnovik.lifescale.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Singleton scope: the generated LifescaleServerConnector_ keeps one shared instance, so every
 * caller uses the same injected converter and data provider.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LifescaleServerConnector {

	@Bean
	ApiConverter apiConverter;

	@Bean
	LifescaleDataProvider dataProvider;

	public static final String TAG = "LSC";

	private byte[] convertJsonObjectToBytes(Object postObj) {
		// The request object goes through ApiConverter to a JSON string, then to bytes in
		// GDCommon.UTF8 for the request entity.
		return apiConverter.convertToJson(postObj).getBytes(GDCommon.UTF8);
	}

	protected Response doPost(String path, Map<String, Object> params, Object postObj) {
		// Posts send the Authorization header unless a caller uses the four-argument form with
		// false.
		return doPost(path, params, postObj, true);
	}

	/**
	 * The body is serialized before the request is built, so a conversion failure here throws out
	 * of doPost rather than becoming a status-0 Response.
	 */
	protected Response doPost(String path, Map<String, Object> params, Object postObj, boolean addAuthHeaders) {
		byte[] jsonObj = convertJsonObjectToBytes(postObj);

		String fullPath = AppConfig.getServerBaseUrl() + path;
		HttpPost request = new HttpPost(fullPath);
		// Content-Type is set here, and addHeaders only sets X-Lifescale-UUID and Authorization,
		// so the two never overwrite each other.
		request.setHeader("Content-Type", "application/json");
		request.setEntity(new ByteArrayEntity(jsonObj));
		// addHeaders runs outside the try, so errors from the data provider while building headers
		// reach the caller as exceptions.
		addHeaders(request, addAuthHeaders);

		Response response = null;
		try {
			HttpResponse httpResponse = getClient().execute(request);
			// The HTTP status code is not checked; whatever body comes back is handed to
			// apiConverter.convert.
			response = apiConverter.convert(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
		}
		catch (Exception e) {
			Log.e(TAG, "LSC %s caught hitting server %s", e.getClass().getSimpleName(), e.getMessage());
			// Failures from execute, reading the body or convert all collapse into this one
			// Response, with status 0 and a message meant for display.
			response = new Response();
			response.status = 0;
			response.errorMessage = "Unable to connect to Lifescale Servers at this time.";
		}
		return response;
	}

	protected Response doGet(String path, Map<String, Object> params) {
		return doGet(path, params, true);
	}

	protected Response doGet(String path) {
		// Passes null params and keeps the auth headers on, the form most download methods use.
		return doGet(path, null, true);
	}

	private void addHeaders(HttpRequestBase request, boolean addAuthHeaders) {
		if (addAuthHeaders) {
			addAuthHeaders(request);
		}
		// The device UUID header goes on every request, including those sent without
		// Authorization.
		request.setHeader("X-Lifescale-UUID", dataProvider.getUuid());
	}

	private void addAuthHeaders(HttpRequestBase request) {
		// Pending new-account credentials take priority over the active account, so requests made
		// between signup and downloadInitialAccount authenticate as the new account.
		if (dataProvider.hasNewAccount()) {
			request.setHeader("Authorization", AuthUtils.generateAuthHeader(dataProvider.getNewAccountUsername(), dataProvider.getNewAccountAuthkey()));
		}
		else {
			// This branch needs an active account; a null account would throw NullPointerException
			// here, outside doGet's and doPost's try blocks.
			Account account = dataProvider.getActiveAccount();
			request.setHeader("Authorization", AuthUtils.generateAuthHeader(account.username, account.authKey));
		}
	}

	/**
	 * A new client is built on every call, with AppConfig's connect and read timeouts.
	 */
	private static HttpClient getClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, AppConfig.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, AppConfig.RESPONSE_TIMEOUT);

		HttpClient client = new DefaultHttpClient(httpParams);
		// The app's user agent is set on each newly built client.
		client.getParams().setParameter("http.useragent", LifescaleApp.getAppUserAgent());
		return client;
	}

	protected Response doGet(String path, Map<String, Object> params, boolean addAuthHeaders) {
		Log.d(TAG, "doGet %s", path);

		String fullPath = AppConfig.getServerBaseUrl() + path;
		HttpGet request = new HttpGet(fullPath);
		addHeaders(request, addAuthHeaders);

		Response response = null;
		try {
			final HttpResponse httpResponse = getClient().execute(request);
			// The whole entity is read as a UTF-8 string before it is converted.
			final String strResponse = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			response = apiConverter.convert(strResponse);
		}
		catch (Exception e) {
			Log.e(TAG, "LSC %s caught hitting server %s", e.getClass().getSimpleName(), e.getMessage());
			response = new Response();
			response.status = 0;
			response.errorMessage = "Unable to connect to Lifescale Servers at this time.";
		}
		return response;
	}

	public Response authenticate(String username, String password) {
		AuthenticateRequest request = new AuthenticateRequest(username, password);
		// No Authorization header is sent; the credentials travel in the JSON body and are also
		// passed to processAuthResponse along with the server's reply.
		Response response = doPost("/authenticate", null, request, false);
		return dataProvider.processAuthResponse(username, password, response);
	}

	public Response downloadGraphs() {
		// The download methods share one pattern: a GET to a fixed path, with the Response passed
		// through processResponse and returned.
		return dataProvider.processResponse(doGet("/graph/all"));
	}

	public Response downloadReports() {
		return dataProvider.processResponse(doGet("/reports/all"));
	}

	public Response downloadBarcode() {
		return dataProvider.processResponse(doGet("/account/barcode"));
	}

	public Response downloadRewards() {
		return dataProvider.processResponse(doGet("/rewards"));
	}

	public Response downloadTimeline() {
		return dataProvider.processResponse(doGet("/timeline"));
	}

	public Response downloadInitialAccount() {
		Response response = dataProvider.processResponse(doGet("/account/info"));

		// Only a successful reply clears the pending new-account info and stores
		// response.accountId as the active account setting, after processResponse has already run.
		if (response.isOK()) {
			dataProvider.clearNewAccountInfo();
			dataProvider.settings.activeAccount().put(response.accountId);
		}
		return response;
	}

	public Response downloadAccountInfo() {
		return dataProvider.processResponse(doGet("/account/info"));
	}

	public Response downloadReadings(String measurementName, int limit) {
		// Builds the query from the arguments without URL-encoding; for example ("weight", 10)
		// gives "/readings/weight?limit=10".
		return dataProvider.processResponse(doGet(String.format("/readings/%s?limit=%d", measurementName, limit)));
	}

	public Response downloadConfig() {
		return dataProvider.processResponse(doGet("/config"));
	}

	public Response uploadReadings() {
		List<Reading> readings = dataProvider.getReadingsToUpload();

		Response response;
		// Nothing to upload returns okResponse without any network call.
		if (CollectionUtils.isEmpty(readings)) {
			response = Response.okResponse();
		}
		else {
			//loop through the readings and aggregate them based on their group id
			Map<Long, ReadingRequest> groupedReadings = new LinkedHashMap<Long, ReadingRequest>();
			// Maps groupId to (dataType → local reading id); LinkedHashMap keeps groups in
			// first-seen order, so the list passed to markReadingsAsUploaded matches the request's
			// order.
			final Map<Long, Map<String, Long>> uploadedKeys = new LinkedHashMap<Long, Map<String, Long>>();

			for (Reading reading : readings) {
				ReadingRequest r = groupedReadings.get(reading.groupId);
				// The first reading of a group sets the type and date; later readings in that
				// group only add data, so their own date and measurementName are ignored.
				if (r == null) {
					r = new ReadingRequest();
					r.type = reading.measurementName;
					r.date = reading.date;
					groupedReadings.put(reading.groupId, r);
					uploadedKeys.put(reading.groupId, new HashMap<String, Long>());
				}
				r.addData(reading.dataType, reading.dataValue);
				// Example: (group 7, "weight", id 1), (group 7, "fat", id 2), (group 9, "weight",
				// id 3) give two ReadingRequests and {7:{weight:1, fat:2}, 9:{weight:3}}. A
				// repeated dataType within a group keeps the last value and id.
				uploadedKeys.get(reading.groupId).put(reading.dataType, reading.id);
			}

			ReadingsRequest readingsRequest = new ReadingsRequest();
			for (ReadingRequest r : groupedReadings.values()) {
				readingsRequest.addReadingRequest(r);
			}

			response = doPost("/readings/", null, readingsRequest);

			// Readings are marked as uploaded only when the server replies OK; on failure nothing
			// is marked here.
			if (response.isOK()) {
				dataProvider.markReadingsAsUploaded(new ArrayList<Map<String, Long>>(uploadedKeys.values()), response);
			}
		}

		return response;
	}

	public Response downloadUpdate() {
		Account account = dataProvider.getActiveAccount();
		String url = "/update";
		// With no lastUpdate the whole update is requested; otherwise the date is formatted by
		// DateUtils and encoded by GDCommon.encode into dataSince.
		if (account.lastUpdate != null) {
			url += "?dataSince=" + GDCommon.encode(DateUtils.fromDate(account.lastUpdate));
		}
		return dataProvider.processResponse(doGet(url));
	}

	public Response signup(String fullName, String email, String password) {
		SignupRequest signupRequest = new SignupRequest();
		signupRequest.fullName = fullName;
		signupRequest.email = email;
		signupRequest.password = password;
		// The signup code comes from the data provider, not from the caller.
		signupRequest.signupCode = dataProvider.getSignupCode();
		return dataProvider.processSignupResponse(doPost("/account/signup", null, signupRequest));
	}

	public Response uploadAccountChanges() {
		Response response;
		Account account = dataProvider.getActiveAccount();
		// Skips the network call unless the active account is flagged with requiresUpload.
		if (!account.requiresUpload) {
			response = Response.okResponse();
		}
		else {
			response = uploadAccountChange(account);
		}

		return response;
	}

	public Response uploadAccountChange(final Account account) {
		final AccountRequest accountRequest = new AccountRequest(account);

		return dataProvider.processResponse(doPost("/account/info", null, accountRequest));
	}

	public Response sendCellMeta(String cellNumber) {
		CellMetaRequest request = new CellMetaRequest();
		request.cellNumber = cellNumber;
		// Sent without an Authorization header, so it does not need account credentials.
		return dataProvider.processResponse(doPost("/cellMeta", null, request, false));
	}
}
