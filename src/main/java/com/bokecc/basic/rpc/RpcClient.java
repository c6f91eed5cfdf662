/*
 * Runs blocking API calls on the caller's thread through BaseRpcClient's service() and turns each
 * outcome into a return value or one of three exceptions. Typed calls go through execute, which
 * checks BaseModel's code. Raw-text calls go through executeRaw, which checks the code with
 * RequestParams.hasError and then passes the text to a model parser or to datas. upload and
 * doRequest bypass Retrofit: they build an OkHttp request directly and share fetch to map the HTTP
 * status and timeouts. The only mutable state is the upload client, which is built lazily.
 */
package com.bokecc.basic.rpc;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.utils.ParamBuilder;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.models.Videoinfo;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.client.HttpClientUtil;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 同步请求（在后台线程调用）：请求经同一个 BasicService 发出，服务器回复错误时抛 ApiException，
 * 网络出错时抛 RpcException，超时抛 ConnectTimeoutException。
 */
public class RpcClient extends BaseRpcClient {

    private static final RpcClient INSTANCE = new RpcClient();

    private OkHttpClient uploadClient;

    /**
     * Always returns the single shared instance; the context argument is not used.
     */
    public static RpcClient getInstance(Context context) {
        return INSTANCE;
    }

    /** 服务器地址（以 "/" 结尾） */
    public static String getBaseUrl() {
        return RequestParams.getBaseUrl();
    }

    public static String getHost() {
        return getBaseUrl();
    }

    public static String getApiHost() {
        return getBaseUrl();
    }

    public static Context getContext() {
        return GlobalApplication.getAppContext();
    }

    public Account login(String type, String ac, String openid, String mobile, String pwd, String name, String zone,
            String avatar) throws ApiException, RpcException, ConnectTimeoutException {
        // Uses the typed path, so a non-zero code throws ApiException before getDatas is reached.
        return execute(service().login(params("type", type, "ac", ac, "openid", openid, "mobile", mobile,
                "pwd", pwd, "name", name, "zone", zone, "avatar", avatar))).getDatas();
    }

    public Videoinfo getVideoInfo(String vid) throws ApiException, RpcException, ConnectTimeoutException {
        // datas extracts the datas field as text ("" when it is absent) and Videoinfo.fromJson
        // parses it; executeRaw has already checked the outer code.
        return Videoinfo.fromJson(datas(executeRaw(service().getVideoInfo(vid))));
    }

    public Comment replyComment(String content, String cid) throws ApiException, RpcException, ConnectTimeoutException {
        return Comment.fromJson(datas(executeRaw(service().replyComment(content, cid))));
    }

    public Comment sendComment(String vid, String content) throws ApiException, RpcException, ConnectTimeoutException {
        return Comment.fromJson(datas(executeRaw(service().sendComment(vid, content))));
    }

    public Videoinfo.VideoinfoRequestData getVideoList(String ac, String category, int page, String endid, String key)
            throws ApiException, RpcException, ConnectTimeoutException {
        // page goes into the Object-valued map as a boxed Integer, with no string conversion at
        // this point.
        return videoList("ac", ac, "category", category, "page", page, "endid", endid, "key", key);
    }

    public TalentVideoinfo.TalentVideoinfoRequestData getTalentVideos(String ac, String pid, int index, int page,
            int type, int filter, String key, String tag) throws ApiException, RpcException, ConnectTimeoutException {
        // Parsed with fastjson directly into TalentVideoinfoRequestData, unlike the other list
        // calls, which use fromjson.
        return JSON.parseObject(executeRaw(service().getVideoList(params("ac", ac, "pid", pid, "index", index,
                "page", page, "type", type, "filter", filter, "key", key, "tag", tag))),
                TalentVideoinfo.TalentVideoinfoRequestData.class);
    }

    public Videoinfo.VideoinfoRequestData getTutorialVideos(String category, String key, String genre, String degree,
            String sort, int page) throws ApiException, RpcException, ConnectTimeoutException {
        // ac is fixed to "tutorial"; getTutorialFilters sends "tutorial_filter" to the same
        // getVideoList endpoint.
        return videoList("ac", "tutorial", "category", category, "key", key, "genre", genre, "degree", degree,
                "sort", sort, "page", page);
    }

    /** 教程库的筛选项（分类、难度、舞种），回复原文（ActivcateModel 的 JSON） */
    public String getTutorialFilters() throws ApiException, RpcException, ConnectTimeoutException {
        return executeRaw(service().getVideoList(params("ac", "tutorial_filter")));
    }

    public Videoinfo.VideoinfoRequestData getCategoryVideos(String ac, String pid, int sourceType, int subType,
            int subFilter, int page, String key, String tag) throws ApiException, RpcException, ConnectTimeoutException {
        return videoList("ac", ac, "pid", pid, "source_type", sourceType, "sub_type", subType,
                "sub_filter", subFilter, "page", page, "key", key, "tag", tag);
    }

    public Videoinfo.VideoinfoRequestData searchVideos(String key, String ac, int type, int page, String endid)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Parsed the same way as videoList, but sent through the searchVideos endpoint instead of
        // getVideoList.
        return Videoinfo.VideoinfoRequestData.fromjson(executeRaw(service().searchVideos(params("ac", ac,
                "key", key, "type", type, "page", page, "endid", endid))));
    }

    public Videoinfo.VideoinfoRequestData getVideosByTag(String tags, String type, int page)
            throws ApiException, RpcException, ConnectTimeoutException {
        return videoList("ac", "bytag", "tags", tags, "type", type, "page", page);
    }

    /** 上报播放出错，服务器收下即返回 true */
    public boolean reportPlayError(String vid, String define, String cdn, String playTime, String hits, String report)
            throws ApiException, RpcException, ConnectTimeoutException {
        // The reply text is discarded. Returning means executeRaw found code 0; any error arrives
        // as an exception, so false is never returned.
        executeRaw(service().reportPlayError(params("vid", vid, "define", define, "cdn", cdn, "playtime", playTime,
                "hits", hits, "report", report)));
        return true;
    }

    public UploadRequest createUploadRequest(String uri, UploadRequest.DownloadProgressListener listener) {
        // Builds only the request object; the file is not read and nothing is sent until upload.
        return new UploadRequest(uri, listener);
    }

    /**
     * 以 multipart 表单 POST 到接口（fields 里给出 mod、ac 等），文件放在 "file" 字段；返回服务器的原始回复，由调用方判断是否出错。
     */
    public String upload(UploadRequest request, List<? extends NameValuePair> fields) throws RpcException, ConnectTimeoutException {
        // Fields are added in list order, before the file part; a null value is sent as an empty
        // field.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (NameValuePair field : fields) {
            body.addFormDataPart(field.getName(), field.getValue() == null ? "" : field.getValue());
        }
        // The file part carries the local file's name and is streamed through UploadRequest.body,
        // which reports progress as the bytes are written.
        body.addFormDataPart("file", request.getFileName(), request.body());
        // The endpoint is always api.php under the current base URL; because the base ends in "/",
        // the two join without a double slash.
        Request httpRequest = new Request.Builder()
                .url(getBaseUrl() + "api.php")
                .post(body.build())
                .build();
        // The client comes from uploadClient, which is built around ApiClient's common-query
        // interceptor for the live RequestParams map.
        return fetch(uploadClient(), httpRequest);
    }

    /**
     * 请求任意地址（如第三方开放平台），返回原始回复。params.build() 为编码好的 "k=v&k=v"；
     * method 为 "GET" 时拼在地址后，否则以表单 POST。
     */
    public String doRequest(String url, ParamBuilder params, String method, int connectTimeout, int readTimeout)
            throws ConnectTimeoutException, RpcException {
        // newBuilder starts from the default client's settings, and only this call's timeouts, in
        // milliseconds, are changed.
        OkHttpClient client = HttpClientUtil.getDefaultHttpClient().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        // A null params gives no query for GET and an empty form for POST.
        String query = params == null ? "" : params.build();
        Request.Builder builder = new Request.Builder();
        if ("GET".equalsIgnoreCase(method)) {
            // The separator depends on how url ends: "a?x=1" plus "y=2" gives "a?x=1&y=2", "a"
            // gives "a?y=2", and "a?" or "a&" gets the query appended directly.
            builder.url(query.isEmpty() ? url : url + (url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?") + query);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            // Splits the already-encoded query back into pairs and adds them with addEncoded, so
            // nothing is encoded twice. A pair with no '=' or a leading '=' (eq <= 0) is dropped,
            // so "k=v&flag&=x" posts only k=v. An empty query gives [""] and posts an empty form.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.addEncoded(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            builder.url(url).post(form.build());
        }
        return fetch(client, builder.build());
    }

    /**
     * synchronized so that concurrent uploads build the client at most once; later calls reuse it.
     */
    private synchronized OkHttpClient uploadClient() {
        if (uploadClient == null) {
            // ApiClient.getInstance is called with the same live map that RequestParams
            // registered, and the interceptor is taken from the instance it returns.
            uploadClient = HttpClientUtil.getCommonQueryParamsHttpClient(ApiClient.getInstance(RequestParams.getParams()).mCommonQueryInterceptor);
        }
        return uploadClient;
    }

    /**
     * A non-2xx reply or one with no body becomes an RpcException carrying the status, such as
     * "HTTP 500". The response is closed in finally even after string() has read it.
     * SocketTimeoutException is caught before IOException because it is a subclass, so timeouts
     * map to ConnectTimeoutException.
     */
    private static String fetch(OkHttpClient client, Request request) throws RpcException, ConnectTimeoutException {
        try {
            okhttp3.Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new RpcException("HTTP " + response.code());
                }
                return response.body().string();
            } finally {
                response.close();
            }
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException(e.getMessage());
        } catch (IOException e) {
            throw new RpcException(e);
        }
    }

    /** 同步执行请求（在后台线程调用）；code 不为 0 时抛 ApiException */
    public <T> BaseModel<T> execute(Call<BaseModel<T>> call) throws ApiException, RpcException, ConnectTimeoutException {
        Response<BaseModel<T>> response;
        try {
            // A RuntimeException from execute is wrapped as well, so this step only raises the
            // three declared exceptions.
            response = call.execute();
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException(e.getMessage());
        } catch (IOException | RuntimeException e) {
            throw new RpcException(e);
        }
        BaseModel<T> model = response.body();
        // The HTTP status is checked before the code, so a failing HTTP reply becomes RpcException
        // and never ApiException.
        if (!response.isSuccessful() || model == null) {
            throw new RpcException("HTTP " + response.code());
        }
        // A code other than 0 throws ApiException with the server's code and msg; only a
        // successful reply returns the model.
        if (model.getCode() != RpcConstants.CODE_SUCCESS) {
            throw new ApiException(model.getCode(), model.getMsg());
        }
        return model;
    }

    /** 执行请求，返回回复原文；回复表示出错时抛 ApiException */
    private static String executeRaw(Call<ResponseBody> call) throws ApiException, RpcException, ConnectTimeoutException {
        String text;
        try {
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new RpcException("HTTP " + response.code());
            }
            text = response.body().string();
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException(e.getMessage());
        } catch (IOException e) {
            throw new RpcException(e);
        }
        // An error reply is parsed twice: hasError decides, then fillException copies the code and
        // msg. A reply {"code":3,"msg":"x"} becomes an ApiException with code 3 and message "x".
        if (RequestParams.hasError(text)) {
            ApiException e = new ApiException();
            RequestParams.fillException(text, e);
            throw e;
        }
        return text;
    }

    /** 请求参数，键和值依次给出；空值记作 "" */
    private static Map<String, Object> params(Object... keysAndValues) {
        // Keys must be Strings at even positions and the argument count must be even; otherwise
        // the cast or keysAndValues[i + 1] throws.
        Map<String, Object> params = new HashMapReplaceNull<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** 经视频列表接口取一页视频 */
    private Videoinfo.VideoinfoRequestData videoList(Object... keysAndValues)
            throws ApiException, RpcException, ConnectTimeoutException {
        return Videoinfo.VideoinfoRequestData.fromjson(executeRaw(service().getVideoList(params(keysAndValues))));
    }

    /** 回复里 datas 的原文 */
    private static String datas(String text) throws RpcException {
        try {
            // optString gives "" when datas is absent; text that is not a JSON object becomes an
            // RpcException, not an ApiException.
            return new JSONObject(text).optString("datas");
        } catch (Exception e) {
            throw new RpcException(e);
        }
    }
}
