/*
 * Writes an XmlMap back to its mzmap document and reports the outcome as an event on the default
 * EventBus. getSaveTask wraps a map in a MapDocumentSaveTask. The task either runs on the caller's
 * thread or goes to a one-thread pool whose queue holds at most one waiting task, so a newer async
 * save replaces an older one still waiting. The task builds a fresh DOM through XmlMap.Translator
 * and writes it to a temp file. It then moves the current file to a backup and renames the temp
 * file into place.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMap;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 保存xmlmap到地图文档的异步任务帮助类,
 * 用于在异步环境中保存文档
 */
public class MapDocumentSaveService {

    protected class SaveThreadFactroy implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r);
        }
    }

    /**
     * Held by both execute methods, so checking, clearing or polling the queue and submitting a
     * task happen as one step among callers.
     */
    protected final Object mQueueLockObject = new Object();
    protected static final int NUMBER_OF_CORETHREADS = 1;
    protected static final int NUMBER_OF_MAXTHREADS = 1;
    protected static final int BUFFER_QUEUE_SIZE = 1;
    protected BlockingQueue<Runnable> taskQueue;
    protected ExecutorService mExecutor;

    private MapDocumentSaveService(int numberOfCoreThreads,
                                  int numberOfMaxThreads,
                                  int bufferQueueSize) {
        TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;
        taskQueue = new LinkedBlockingDeque<>(bufferQueueSize);
        // One core thread, one maximum thread and a one-slot queue: one save runs while at most
        // one waits.
        mExecutor = new ThreadPoolExecutor(
                numberOfCoreThreads, numberOfMaxThreads,
                1, keepAliveTimeUnit,
                taskQueue, new SaveThreadFactroy());

    }

    public MapDocumentSaveService(){
        this(NUMBER_OF_CORETHREADS,
                NUMBER_OF_MAXTHREADS,
                BUFFER_QUEUE_SIZE);
    }

    public MapDocumentSaveTask getSaveTask(XmlMap xmlMap){
        return new MapDocumentSaveTask(xmlMap);
    }

    public void executeTaskOnPostingThread(MapDocumentSaveTask task){

        synchronized(mQueueLockObject) {
            // Discards a save still waiting in the pool, so that older queued save is not run
            // after this newer one.
            if(!taskQueue.isEmpty()){
                taskQueue.clear();
            }
        }

        task.run();
    }

    public void executeTaskAsync(MapDocumentSaveTask task){
        synchronized(mQueueLockObject) {
            // With the slot full and the only thread busy, execute would reject the task, so the
            // waiting one is dropped first. Example: A runs and B waits when C arrives, so B is
            // removed and C is queued.
            if(0 == taskQueue.remainingCapacity()){
                taskQueue.poll();
            }
            mExecutor.execute(task);
        }
    }

    public static class MapDocumentSaveTask extends MzRunnable {

        private XmlMap xmlMap;

        public MapDocumentSaveTask(XmlMap xmlMap){
            super(null);
            this.xmlMap = xmlMap;
        }

        @Override
        public void run_try(Context context) throws Exception {
            int result = saveXMLMapDocument(this.xmlMap);
            // Status 0 or 2 gives event code 1, and any other status gives 2. msg stays null for 0
            // and for any value the switch does not list.
            int code = (0 == result ||  2 == result) ?  1: 2;

            String msg = null;
            switch(result)
            {
                case -1:
                    msg = "更新mzmap文档失败" + ":" + "当前没有打开工程";
                    break;
                case 1:
                    msg = "更新mzmap文档失败" + ":" + "初始化mzmap文档失败";
                    break;
                case 2:
                    msg = "更新mzmap文档失败" + ":" + "生成备份文件失败";
                    break;
                case 3:
                    msg = "更新mzmap文档失败";
                    break;
            }

            EventBus.getDefault().post(new MapDocumentOperateEvent(code, msg));
        }
        /**
         * 把编辑状态保存为mzmap工程文件
         * @return 1:初始化mzmap文档失败, 3:更新mzmap文档失败，0:更新mzmap文档成功
         */
        public int saveXMLMapDocument(XmlMap xmlMap){

            String mapPath = TextUtils.isEmpty(xmlMap.getXmlPath()) ? MapzoneConfig.getInstance().getDataMzmapPath() : xmlMap.getXmlPath();

            File xmlFile = new File(mapPath);
            String strName = xmlFile.getName();
            // Example: map.mzmap gives map, so the temp file is map.mzmap_temp in the same
            // directory. A name without a dot makes lastIndexOf return -1, and substring throws
            // before the try block is reached.
            String name_without_ext = strName.substring(0, strName.lastIndexOf('.'));
            File tempFile = new File(xmlFile.getParent(), name_without_ext + ".mzmap_temp");

            Document xmlDoc = null;
            DocumentBuilderFactory documentBuilderFactory =  DocumentBuilderFactory.newInstance();

            DocumentBuilder db;

            // Starts at 3, so an exception other than IOException keeps the generic failure code.
            // Such exceptions can come from the parser factory, the translator or the transformer.
            int mapDocFileStatus = 3;

            try {
                db = documentBuilderFactory.newDocumentBuilder();
                xmlDoc = db.newDocument();
                Element xmlRoot = xmlDoc.createElement("Map");
                xmlDoc.appendChild(xmlRoot);

                XmlMap.Translator xmlTranslator = new XmlMap.Translator(xmlMap);
                xmlTranslator.translate(xmlDoc);
                saveDocument(xmlDoc, tempFile);
                mapDocFileStatus = 0;
            }catch (IOException ex){
                mapDocFileStatus = 1;
            }
            catch (Exception ex){
                // 其他异常时保持状态3:更新mzmap文档失败
            }

            // The new content is complete in the temp file before the existing document is
            // touched. The order is: delete the old backup, then move the current document to
            // backup, or copy the temp file there if no document exists. Then delete any document
            // still present, and finally rename the temp file to the document path.
            if (0 == mapDocFileStatus) {
                File backupFile = new File(xmlFile.getParent(), name_without_ext + ".mzmap_backup");

                if (backupFile.exists()){
                    backupFile.delete();
                }

                if (xmlFile.exists()) {
                    xmlFile.renameTo(backupFile);
                }
                else {
                    FileUtils.copyFile(tempFile.getAbsolutePath(), backupFile.getAbsolutePath());
                }

                if (xmlFile.exists()) {
                    xmlFile.delete();
                }

                tempFile.renameTo(xmlFile);
            }
            else {
                // On failure only the partial temp file is removed. The existing document and its
                // backup stay as they were.
                if(tempFile.exists()){
                    tempFile.delete();
                }
            }
            return mapDocFileStatus;
        }

        /**
         * Serializes doc to file as indented UTF-8 XML with a declaration and standalone="yes".
         * The stream is closed in finally even if transform throws. Exceptions reach
         * saveXMLMapDocument, where an IOException becomes status 1.
         */
        private void saveDocument(Document doc,
                                     File file)
                throws IOException, TransformerException {

            // 为 doc 创建 Source：
            Source source = new DOMSource(doc);

            // 输出到文件：
            OutputStream fileOutputStream = new FileOutputStream(file);
            try {
                Result result = new StreamResult(fileOutputStream);

                // 为输出创建 Transformer：（输出也是XML文档）
                Transformer tf = TransformerFactory.newInstance().newTransformer();

                // 设置属性：
                tf.setOutputProperty(OutputKeys.VERSION, "1.0");
                tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                tf.setOutputProperty(OutputKeys.INDENT, "yes");
                tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
                tf.setOutputProperty(OutputKeys.STANDALONE, "yes");

                // 执行转变，即生成文件：
                tf.transform(source,result);

                // The stream is flushed after transform has written the whole document.
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        }

        @Override
        public boolean onError(Exception ex, Context context, View isShowOnCenter) {
            return true;
        }
    }
}
