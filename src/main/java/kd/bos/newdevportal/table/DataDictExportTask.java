/*
 * Runs a data dictionary export for a list of app IDs as a scheduled task, guarded by a
 * distributed lock keyed on cluster and account so that only one export per account runs at a
 * time. While it holds the lock, it picks the HTML or Excel exporter from exportFormat, passing
 * itself to that exporter, and collects the file URL or the IO error message. In both lock
 * outcomes, a map with success, error and url goes back through feedbackCustomdata, and an audit
 * log entry is written.
 */
package kd.bos.newdevportal.table;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public class DataDictExportTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(DataDictExportTask.class);
    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";

    @Override
    public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
        //根据集群名称和账户ID生成锁标识
        RequestContext rs = RequestContext.get();
        // For example, cluster c1 and account 42 give the key c1_42_DataDictExportTask, so exports
        // for other accounts or clusters do not block each other.
        String lockPath = String.format("%s_%s_%s", Instance.getClusterName(), rs.getAccountId(), "DataDictExportTask");
        // Try-with-resources closes the lock however the block exits, including when an exporter
        // throws something other than IOException.
        try (DLock lock = DLock.create(lockPath)) {

            HashMap<String,Object>  result = new HashMap<>();

            // A wait of zero means a concurrent export fails at once instead of queueing.
            if(lock.tryLock(0)){
                List<String> appIds = (List<String>) params.get("appIds");
                String exportFormat = (String)params.get("exportFormat");
                String sError = null;
                String sUrl = null;

                feedbackProgress(5, ResManager.loadKDString("数据准备", "DataDictExportTask_1", BOS_DEVPORTAL_NEW_PLUGIN), null);
                //根据参数执行导出任务
                if("2".equals(exportFormat)){
                   // Format "2" selects HTML and "1" selects Excel; any other value runs neither
                   // exporter and still reports success with a null url and a null error.
                   DataDictHtmlExporter exporter = new DataDictHtmlExporter(appIds,this);
                   try{
                       sUrl = exporter.exportHtml();
                   }catch(IOException e){
                       // An IOException only fills the error field, and success stays "true", so
                       // callers must check the error as well.
                       sError = e.getMessage();
                       log.error(e);
                   }

                    feedbackProgress(90, ResManager.loadKDString("HTML已生成。", "DataDictExportTask_2", BOS_DEVPORTAL_NEW_PLUGIN), null);

                }else if("1".equals(exportFormat)){

                    DataDictExcelExporter exporter = new DataDictExcelExporter(appIds,this);
                    try{
                        sUrl = exporter.exportExcel();
                    }catch(IOException e){
                        sError = e.getMessage();
                        log.error(e);
                    }

                    feedbackProgress(90, ResManager.loadKDString("Excel生成完成", "DataDictExportTask_3", BOS_DEVPORTAL_NEW_PLUGIN), null);
                }
                result.put("success", "true");
                result.put("error", sError);
                result.put("url", sUrl);
                AppUtils.addLog("bos_devp_tablelayout", ResManager.loadKDString("数据表字典-导出", "DataDictExportTask_4", BOS_DEVPORTAL_NEW_PLUGIN), ResManager.loadKDString("导出成功", "DataDictExportTask_5", BOS_DEVPORTAL_NEW_PLUGIN));
            }else{
                result.put("success", "false");
                result.put("error", ResManager.loadKDString("当前有导出任务正在进行中，请稍后重试。", "DataDictExportTask_0", BOS_DEVPORTAL_NEW_PLUGIN));
                AppUtils.addLog("bos_devp_tablelayout", ResManager.loadKDString("数据表字典-导出", "DataDictExportTask_4", BOS_DEVPORTAL_NEW_PLUGIN), ResManager.loadKDString("导出失败", "DataDictExportTask_6", BOS_DEVPORTAL_NEW_PLUGIN));
            }
            // Sent for both branches, so the caller always receives a result map once the lock
            // attempt is made.
            feedbackCustomdata(result);
        }
    }


    /**
     * Delegates unchanged to the base class.
     */
    @Override
    public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        super.feedbackProgress(progress, desc, customData);
    }
}
