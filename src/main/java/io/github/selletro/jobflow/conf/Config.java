/*
 * Holds the job graph and per-job settings parsed from CSV files in one shared instance. The
 * relation file's predecessor,successor rows fill a forward and a backward map; checkJobFlow then
 * rejects cycles, picks the first job by walking predecessors and links every last job to a
 * synthetic FINAL_JOB. The timeout and status files each map a job id to an integer. initialize
 * only adds to the maps, and FlowCtrl.start is what calls it.
 */
package io.github.selletro.jobflow.conf;

import io.github.selletro.jobflow.Logger;
import io.github.selletro.jobflow.logger.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Config {

    private static Logger logger = LoggerFactory.getLogger();

    private static Config instance = new Config();
    private Config (){}

    public static Config getInstance(){
        return instance;
    }
    private String firstJobId;
    
    
    // JOB -> JOB[]
    private Map<String,String[]> nextJobMap=new HashMap<>();
    // JOB -> JOB[]
    private Map<String,String[]> preJobMap = new HashMap<>();

    // JOB -> 时间
    private Map<String,Integer> timeoutMap = new HashMap<>();
    // JOB -> 成功态
    private Map<String,Integer> completeMap = new HashMap<>();
    
    
    public String getFirstJobId() {
        return firstJobId;
    }
    
    public Map<String,String[]> getNextJobMap(){
        return nextJobMap;
    }

    /**
     * Null for a job with no successors; the stored array itself is returned.
     */
    public String[] getNextJob(String jobId){
        return nextJobMap.get(jobId);
    }

    public String[] getPreJob(String jobId){
        return preJobMap.get(jobId);
    }

    public Integer getCompleteStatus(String jobId){
        return completeMap.get(jobId);
    }

    public Integer getTimeout(String jobId){
        return timeoutMap.get(jobId);
    }

    public void initialize(String relationFile,String timeoutFile,String statusFile){
        initRelation(relationFile);
        initTimeout(timeoutFile);
        initStatus(statusFile);
    }

    private void initTimeout(String configFile) {
        if(configFile == null)
            return;
        List<String[]> rowList = getCsvFile(configFile);

        for(String[] line:rowList){
            // The number is not trimmed, so " 30" throws NumberFormatException out of initialize;
            // a row with no second column throws ArrayIndexOutOfBoundsException.
            timeoutMap.put(line[0],Integer.valueOf(line[1]));
        }
    }

    private void initStatus(String configFile) {
        if(configFile == null)
            return;
        List<String[]> rowList =getCsvFile(configFile);
        
        for(String[] line:rowList){
            completeMap.put(line[0],Integer.valueOf(line[1]));
        }
    }
    
    private void initRelation(String configFile){
        if(configFile == null)
            configFile = "classpath:job.csv";
        List<String[]> rowList = getCsvFile(configFile);

        for(String[] line:rowList){
            // Ids are trimmed and columns past the second are ignored. A repeated row repeats the
            // id in both arrays; FlowCtrl still starts the successor only once.
            String preJobId = line[0].trim();
            String afterJobId = line[1].trim();
            String[] existNextJobs = nextJobMap.get(preJobId);
            if(existNextJobs==null){
                nextJobMap.put(preJobId, new String[]{afterJobId});
            }else{
                nextJobMap.put(preJobId,appendArray(existNextJobs, afterJobId));
            }
            
            String[] existPreJobs = preJobMap.get(afterJobId);
            if(existPreJobs==null){
                preJobMap.put(afterJobId, new String[]{preJobId});
            }else{
                preJobMap.put(afterJobId,appendArray(existPreJobs, preJobId));
            }
        }
        
        
        
        logger.info("------------------");
        checkJobFlow();
        logger.info("------------------");
    }

    private void checkJobFlow(){
        
        // An empty relation file leaves firstJobId null and adds no FINAL_JOB.
        if(preJobMap.size()==0){
            return;
        }
        // 检测pre环状，得到首个JOB
        String checkJobId=preJobMap.keySet().iterator().next();
        // The walk below follows first predecessors and would never end on a cycle, so checkLoop
        // throws first if the reverse graph loops from this job.
        GraphChecker.checkLoop(checkJobId, preJobMap,false);
        
        String[] parentJobs = preJobMap.get(checkJobId);
        // If several jobs lack predecessors, only the one reached through first-listed
        // predecessors becomes firstJobId.
        while(parentJobs!=null && parentJobs.length>0){
            checkJobId = parentJobs[0];
            parentJobs = preJobMap.get(checkJobId);
        }
        
        firstJobId = checkJobId;
        logger.info("first job is:"+ checkJobId);
        // 检测next环状
        GraphChecker.checkLoop(firstJobId, nextJobMap,true);
        
        
        
        
        // 处理最后一个job
        Set<String> lastJobSet=new HashSet<>();

        // 广度遍历，找到最后一个job并设置
        Set<String> checkJobSet=new HashSet<>();
        // Breadth-first from the first job, with sets merging jobs reached by two branches.
        // Example: A→B, A→C, B→D, C→D gives {A}, {B,C}, {D}, and D is the only last job. The
        // forward check above rules out cycles.
        checkJobSet.add(checkJobId);
        while(!checkJobSet.isEmpty()){
            Set<String> checkJobSetTemp=new HashSet<>();
            for(String jobTemp:checkJobSet){
                String[] nextJobs = nextJobMap.get(jobTemp);
                if(nextJobs==null || nextJobs.length==0){
                    lastJobSet.add(jobTemp);
                }else{
                    checkJobSetTemp.addAll(Arrays.asList(nextJobs));
                }
            }   
            checkJobSet = checkJobSetTemp;
        }

        logger.info("last job is:" + lastJobSet);
        // 设置FINAL_JOB的前序JOB
        String[] lastJobArray = new String[lastJobSet.size()];
        int index=0;
        for(String lastJobId:lastJobSet){
            lastJobArray[index++] = lastJobId;
        }
        // FINAL_JOB is added after firstJobId was chosen and the loops were checked, so neither
        // step sees it.
        preJobMap.put("FINAL_JOB",lastJobArray);

        // 设置最后JOB的后续JOB为FINAL_JOB
        for(String lastJobId:lastJobSet){
            // Fills each last job's empty successor entry, so FlowCtrl starts FINAL_JOB after a
            // last job succeeds.
            nextJobMap.put(lastJobId,new String[]{"FINAL_JOB"});
        }
    }
        
    /**
     * A classpath: prefix is resolved with the system class loader, and a missing resource throws;
     * any other name is a file path. Lines are split on bare commas with no quoting, and only
     * empty lines are skipped. Read failures come out wrapped in RuntimeException.
     */
    private List<String[]> getCsvFile(String fileName){
        Path path = null;
        URL url = null;
        if(fileName.startsWith("classpath:")){
            String classPathFileName = fileName.substring("classpath:".length());
            url =ClassLoader.getSystemResource(classPathFileName);
            if(url == null)
                throw new RuntimeException("Can not load file in classpath:"+classPathFileName);
        }else{
            path = new File(fileName).toPath();
        }

        List<String[]> rowList = new ArrayList<>();
        try {
            List<String> csvContent;
            if(url != null){
                // Read through the URL, which also works for a resource inside a jar.
                try(BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))){
                    csvContent = reader.lines().collect(Collectors.toList());
                }
            }else{
                csvContent = Files.readAllLines(path);
            }
            for(String line:csvContent){
                if(!line.isEmpty()){
                    rowList.add(line.split(","));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return rowList;
    }
    
    private String[] appendArray(String[] arr,String appendStr){
        // Keeps CSV row order, which matters: index 0 is the successor checkLoop extends in place
        // and the predecessor the first-job walk follows.
        String[] result = new String[arr.length+1];
        for(int i=0;i<result.length-1;i++){
            result[i]=arr[i];
        }
        result[result.length-1]=appendStr;
        return result;
    }
}
