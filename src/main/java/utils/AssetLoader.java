package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cp.sdk.common.utils.Log;
import com.yl.lib.privacy_replace.PrivacyFile;
import com.yl.lib.privacy_replace.PrivacyFileInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import configs.ReserveDexLoader;

public class AssetLoader implements Handler.Callback {
    // 模拟下载流程上报
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private BatchFileReader.DataCallback callback;
    private long totalBytes; //总字节数
    private long bytesRead; //已读取的字节数

    public void loadEncryptedAsset(Context context, String fileName, BatchFileReader.DataCallback dataCallback) {
        this.callback = dataCallback;
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = new PrivacyFile(context.getFilesDir() + "/mx/ls/", fileName);
                    Log.show("Assets文件路径：" + file.getAbsolutePath());
                    InputStream datsStream;
                    if (file.exists()) {
                        datsStream = new PrivacyFileInputStream(file);
                        Log.show("使用远程的");
                    } else {
                        ReserveDexLoader.unzipAsset(context, "bb.txt");
                        datsStream = new PrivacyFileInputStream(file);
                        Log.show("使用本地的");
                    }
                    String[] size = FileSizeFormatter.format(datsStream.available());
                    Log.show("文件大小：" + size[0] + size[1]);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    totalBytes = datsStream.available();
                    byte[] buffer = new byte[1024]; // 缓冲区
                    int bytesRead;
                    handler.sendEmptyMessageDelayed(1, RateUtil.INSTANCE.getRandom());
                    while (-1 != (bytesRead = datsStream.read(buffer))) {
                        byteArrayOutputStream.write(buffer, 0, bytesRead);
                        AssetLoader.this.bytesRead += bytesRead;
                    }
                    datsStream.close();
                    byteArrayOutputStream.close();
                    byte[] bytes = byteArrayOutputStream.toByteArray();
                    try {
                        String s = CryptoUtil.decryptToString("AES_KEY_PLACEHOLDER", bytes);
                        if (callback != null) callback.onData(s);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 为可靠性读取txt加载文件
     *
     * @param context      ctx
     * @param fileName     fileName
     * @param dataCallback dataCallback
     */
    public void loadReliabilityFile(Context context, String fileName, BatchFileReader.DataCallback dataCallback) {
        this.callback = dataCallback;
        try {
            String filePath = "d:/reliability.txt";
            TextFileReader.LineReaderBuilder fileReader = new TextFileReader.LineReaderBuilder(filePath, new TextFileReader.LineListener() {
                @Override
                public void onLine(String content) {
                    Log.show("内容" + content);
                }
            });
            fileReader.setBatchSize(10)
                    .setCharset("gbk")
                    .setMaxBytes(1024 * 1024);
            fileReader.build().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (callback != null) callback.onProgress(bytesRead);
        if (bytesRead < totalBytes) {
            handler.sendEmptyMessageDelayed(1, RateUtil.INSTANCE.getRandom());
        }
        return false;
    }
}
