package utils;

import com.cp.sdk.common.utils.Log;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BatchFileReader {

    private static DataCallback callback;

    /**
     * 多线程分批读取文件
     *
     * @param reader reader
     */
    private static void readInBatches(BufferedReader reader) throws Exception {
        final int queueCapacity = 1000;//队列容量
        BlockingQueue<List<String>> queue = new ArrayBlockingQueue<>(queueCapacity);
        ThreadPoolExecutor executor = createExecutor();
        executor.execute(new BatchProducer(queue, reader, queueCapacity));
        while (true) {
            if (queue.isEmpty()) {
                TimeUnit.SECONDS.sleep(1);
            }
            final List<String> peek = queue.peek();
            boolean isFinished = peek != null && peek.isEmpty();
            if (isFinished) {
                executor.shutdown();
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                break;
            } else {
                executor.execute(new BatchConsumer(queue));
            }
        }
    }


    private static ThreadPoolExecutor createExecutor() {
        int corePoolSize = 10;//核心线程数
        int maximumPoolSize = 10; //最大线程数
        long keepAliveTime = 5L;
        return new ThreadPoolExecutor(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(corePoolSize),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * 读取文件
     *
     * @param reader   reader
     * @param callback callback
     */
    public static void read(BufferedReader reader, DataCallback callback) {
        BatchFileReader.callback = callback;
        try {
            readInBatches(reader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface DataCallback {
        void onProgress(long progress);

        void onData(String data);
    }


    public static class BatchProducer implements Runnable {
        private BlockingQueue<List<String>> queue;
        private int maxQueued;
        private BufferedReader reader;
        private static final int BATCH_LINES = 100 * 1024;
        // 空批次，作为读取结束的标记
        private final List<String> endMarker = new ArrayList<>();

        public BatchProducer() {
        }

        public BatchProducer(BlockingQueue<List<String>> queue, BufferedReader reader, int maxQueued) {
            this.queue = queue;
            this.maxQueued = maxQueued;
            this.reader = reader;
        }


        private void enqueue(List<String> batch) throws Exception {
            while (this.queue.size() >= maxQueued) {
                TimeUnit.SECONDS.sleep(3);
            }
            this.queue.add(batch);
        }

        @Override
        public void run() {
            try {
                String line;
                List<String> batch = new ArrayList<>(BATCH_LINES);
                while ((line = reader.readLine()) != null) {
                    if (batch.size() >= BATCH_LINES) {
                        enqueue(batch);
                        batch = new ArrayList<>(BATCH_LINES);
                    }
                    batch.add(line);
                }
                enqueue(batch);

                Log.show("BigFileReader_Reader:" + batch);

                enqueue(endMarker);
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                // 出错时也关闭文件，并放入结束标记，让读取结束
                try {
                    reader.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
                queue.add(endMarker);
            }
        }
    }

    public static class BatchConsumer implements Runnable {
        private BlockingQueue<List<String>> queue;
        private static final List<String> EMPTY_BATCH = new ArrayList<>();

        public BatchConsumer(BlockingQueue<List<String>> queue) {
            this.queue = queue;

        }


        @Override
        public void run() {
            final List<String> take = queue.poll();
            Log.show("BigFileReader_Writer:" + take);
            if (take == null) {
                return;
            }
            final boolean isFinished = take.isEmpty();
            if (isFinished) {
                queue.add(EMPTY_BATCH);
                return;
            }
            try {
                String content = "";
                for (String s : take) {
                    content += s.replace(" ", "");
                }
                if (callback != null) {
                    callback.onData(content);
                }
            } catch (Exception e) {

            }
            take.clear();
        }


    }

}
