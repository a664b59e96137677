/*
 * Uploads local files to an OSS bucket and reports their public URLs as one batch. The constructor
 * builds a client whose credentials come from an STS server. uploadImg then starts one
 * asynchronous put per path, and each object key is the saved user id, a slash and a millisecond
 * timestamp. Each success adds its URL to the batch list under a lock and calls uploadCallBack
 * once the list reaches the batch size. Each failure calls it with an empty list.
 * setUploadCallBack must be called before any upload completes.
 */
package com.prirovio.bee.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.prirovio.bee.Constants;
import com.prirovio.bee.listener.UploadCallBack;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 阿里云Object Store Service基本配置和上传
 */
public class OSSService {
    private OSSClient oss;       //阿里云图片服务器通讯类
    /**
     * Receives the batch result; it stays null until setUploadCallBack is called.
     */
    private UploadCallBack uploadCallBack;
    private ArrayList<String> paths;  //阿里云图片服务器上传成功后的图片url地址集合
    private int uploadCount = 0;    //待上传的图片数量
    private Context context;

    public OSSService(Context context) {
        this.context = context;
        initOSSClient();
    }

    //初始化阿里云的配置并生成通用配置对象oss
    private void initOSSClient() {
        String stsServer = Constants.OSS_STSServer;
        OSSCredentialProvider credentialProvider; //上传的权限控制类
        // The provider fetches credentials from the STS server URL; none are passed to the client
        // directly.
        credentialProvider = new OSSAuthCredentialsProvider(stsServer);

        //通用配置对象
        ClientConfiguration conf = new ClientConfiguration();

        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        //生成通用配置对象,并设置其上下文、地点服务器地址、角色权限控制类和配置对象
        oss = new OSSClient(context.getApplicationContext(), Constants.ENDPOINT, credentialProvider, conf);

    }

    //多图上传
    public void uploadImg(ArrayList<String> paths) {
        // An empty list only logs, and no callback fires, so a caller waiting on uploadCallBack
        // hears nothing.
        if (paths.size() > 0) {
            // Replaced on each call; uploads still in flight keep the list and count of their own
            // batch.
            this.paths = new ArrayList<>();
            uploadCount = paths.size();
            //遍历集合，对每个图片依次进行上传
            for (int i = 0; i < paths.size(); i++) {
                Log.e("Constraints", "uploadImg: " + paths.get(i));
                uploadRequest(paths.get(i));
                try {
                    // Keys carry the time to the millisecond, so pausing 10 ms between starts
                    // keeps consecutive keys for the same user distinct. The pause blocks the
                    // calling thread for about 10 ms per file.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("Constraints", "没有可上传的图片");
        }

    }

    //上传基本配置
    private void uploadRequest(String path) {
        // The batch list and size are captured now, before the callbacks run, so a later uploadImg
        // that replaces these fields cannot change what these callbacks compare against.
        final ArrayList<String> paths = this.paths;
        final int uploadCount = this.uploadCount;
        //构建文件路径userid + time的对象空间
        String dataString = BeeUtils.getUserId(context) + "/" + BeeUtils.getCurTime();
        //构建阿里云上传类
        PutObjectRequest put = new PutObjectRequest(Constants.BUCKET_NAME, dataString, path);
        //进度回调函数
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        //上传回调函数
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The public URL is the configured base URL followed by the object key, so it ends
                // with the userId/time key built above.
                String imgPath = Constants.imgBaseUrl + request.getObjectKey();
                Log.d("Constraints", "getStatusCode: " + result.getStatusCode());
                Log.d("Constraints", "getRequestId: " + result.getRequestId());
                // URLs are added in completion order, which need not match the input order.
                // Completions run on several worker threads at once.
                synchronized (paths) {
                    paths.add(imgPath);
                    // Example: in a batch of 3 where one upload fails, the failure sends one
                    // empty-list callback and this list reaches only 2, so the full-list callback
                    // never fires.
                    Log.d("Constraints", "上传数量onSuccess: " + paths.size());
                    Log.d("Constraints", "Upload Successfully------>上传成功！   " + imgPath);
                    Log.d("Constraints", "ObjectKey: " + request.getObjectKey());
                    // Fires only if every upload succeeded; a failure calls back with an empty
                    // list instead. Throws if no callback was set.
                    if (paths.size() == uploadCount) {
                        try {
                            // The batch list itself is passed while the lock is still held, not a
                            // copy of it.
                            uploadCallBack.uploadSuccess(paths);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("Constraints", "onSuccess: have called back");
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                // Failures are passed to uploadCallBack as an empty list.
                Log.e("Constraints", "onFailure:     Upload Failed!!!");
                try {
                    uploadCallBack.uploadSuccess(new ArrayList<String>());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    //回调，用于通信
    public void setUploadCallBack(UploadCallBack uploadCallBack) {
        // Replaces any earlier callback. Uploads still pending from earlier batches report to the
        // new one, because the callbacks read this field when they complete.
        this.uploadCallBack = uploadCallBack;
    }
}
