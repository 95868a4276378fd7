/*
 * Two static file helpers for per-community resources. One builds a community's resource directory
 * path, either from a configured base or under the given context path. The other deletes a
 * directory tree depth-first and reports any failure as a BaseException with the key
 * eb.error.file.delete.
 */
package com.nortedor.encola.common.util;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enview.Enview;

import java.io.File;

public class ColaUtil {

    /**
     * <p>개별 카페 홈페이지 저장경로 생성
     *
     * @param contextPath 설정값이 없을 때 사용할 기본 경로
     * @param cmntId
     * @return 저장경로
     */
    public static String getCafeEachFullPath(String contextPath, String cmntId) {

        String pathFromProperty = Enview.getConfiguration().getString(Constants.PROP_EACH_CAFE_RESOURCE_PATH);
        String filePathSeparator = System.getProperty("file.separator");
        String path = null;

        // With "/" as separator, contextPath "/app" and cmntId "c1" give "/app/cola/cafe/each/c1";
        // a configured base "/data/each" gives "/data/each/c1".
        if(pathFromProperty == null){
            path = contextPath +
                filePathSeparator + "cola" + filePathSeparator + "cafe" + filePathSeparator + "each" + filePathSeparator + cmntId;
        }else{
            path = pathFromProperty +
                filePathSeparator + cmntId;
        }

        return path;
    }
    
    /**
     * <p>지정된 디렉토리 및 하위 디렉토리 삭제
     *  -디렉토리는 디렉토리를 포함하고 있기 때문에 재귀호출에 의해 삭제하도록 한다
     *
     * @param fileName 삭제할 디렉토리 경로
     */
    public static void deleteFileCascade(String fileName) throws BaseException {

        System.out.println("file name to delete=["+fileName+"]");
        try {
            String filePathSeparator = "";
            String[] subFileList = null;
            File subFile = null;

            filePathSeparator = System.getProperty("file.separator");

            File file2Del = new File(fileName);
            // This exception is caught below and replaced by the BaseException, so callers see a
            // missing path the same way as a failed delete.
            if(!file2Del.exists()) {
                throw new Exception("ColaUtil.deleteFileCascade()::The file to delete is not exist.");
            }

            subFileList = file2Del.list();

                for(int i=0 ; i < subFileList.length ; i++) {
                    subFile = new File(fileName + filePathSeparator + subFileList[i]);
                    if(subFile.isDirectory()) {
                        // Subdirectories are emptied and removed by recursion before their
                        // parent's own delete is attempted.
                        deleteFileCascade(subFile.getPath());
                    }else {
                        // The result of deleting a child file is not checked; only a failure to
                        // delete the top directory, checked below, raises an error.
                        subFile.delete();
                        System.out.println("subFile.getPath=["+subFile.getPath()+"]");
                    }
                }
                    
                    if(!file2Del.delete()) {
                        throw new Exception("ColaUtil.deleteFileCascade()::The file to delete is not exist.");
                    }
                System.out.println("file2Del.getPath=["+file2Del.getPath()+"]");

        }catch(Exception e) {
            // The original exception is not attached, so its message and stack trace are lost;
            // nested failures are rewrapped under the same key at each level.
            throw new BaseException("eb.error.file.delete");
        }

    }

}
