/*
 * Lists every path from a start job to a job with no successors by depth-first search, keeping
 * each path as its own list on a stack. Reaching a job already on the current path throws a
 * RuntimeException naming that path. Config uses it to reject cycles and FlowCtrl to lay out its
 * summary.
 */
package io.github.selletro.jobflow.conf;

import io.github.selletro.jobflow.Logger;
import io.github.selletro.jobflow.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class GraphChecker {

    private static Logger logger = LoggerFactory.getLogger();
    
    
    public static List<List<String>> checkLoop(String firstJob,Map<String,String[]> nextJobMap,boolean printLine){
        // 深度遍历，检测环状
        List<List<String>> resultList=new ArrayList<>();
        Stack<List<String>> waitStack = new Stack<>();
        List<String> firstList = new ArrayList<>();
        firstList.add(firstJob);
        waitStack.push(firstList);
        while(!waitStack.isEmpty()){
            List<String> currentJobList = waitStack.pop();
            String lastCurrentJobId = currentJobList.get(currentJobList.size()-1);
            String[] nextJobs = nextJobMap.get(lastCurrentJobId);
            if(nextJobs!=null && nextJobs.length>0){
                if(nextJobs.length>1){
                    // Successors after the first get copies of the path; the first reuses the list
                    // and is pushed last, so it is explored next. Example: A→[B,C] with B and C as
                    // leaves pushes [A,C] then [A,B] and returns [[A,B],[A,C]].
                    for(int i=1;i<nextJobs.length;i++){
                        List<String> newJobList = new ArrayList<>();
                        newJobList.addAll(currentJobList);
                        if(newJobList.contains(nextJobs[i])){
                            newJobList.add(nextJobs[i]);
                            throw new RuntimeException("FIND LOOP JOB:"+newJobList);
                        }
                        newJobList.add(nextJobs[i]);
                        waitStack.push(newJobList);
                    }
                }
                if(currentJobList.contains(nextJobs[0])){
                    currentJobList.add(nextJobs[0]);
                    throw new RuntimeException("FIND LOOP JOB:"+currentJobList);
                }
                currentJobList.add(nextJobs[0]);
                waitStack.push(currentJobList);
            }else{
                resultList.add(currentJobList);
            }
        }
        if(printLine){
            for(List<String> jobLineList:resultList){
                logger.info( "JOB_LINE:" + jobLineList);
            }
        }
        return resultList;
    }
    
}
