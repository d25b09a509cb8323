package arch.android.fileutils.internal;

import java.io.File;

class Dir extends OopsFile {

    private static final String TAG = Dir.class.getSimpleName();

    /**
     * Copies the children of srcPath, recursing into subdirectories and using FileCopy for files;
     * an empty or unlistable source directory counts as failure even after dstPath has been created.
     */
    boolean copy(final String srcPath, final String dstPath) {
        final File file = getFile(srcPath);
        if(!file.exists()){
            return false;
        }

        File dstFile = new File(dstPath);
        if(!dstFile.exists() && !dstFile.mkdirs()){
            return false;
        }

        boolean result = true;
        final File[] files = file.listFiles();
        // listFiles returns null when srcPath is not a directory or cannot be read.
        if(files == null || files.length == 0){
            return false;
        }

        final FileCopy fileCopy = new FileCopy();
        for(File subFile: files){
            String subDstPath = dstPath + File.separator + subFile.getName();
            // stops copying once a copy has failed
            result = result && (subFile.isDirectory()
                    ? copy(subFile.getAbsolutePath(), subDstPath)
                    : fileCopy.copy(subFile.getAbsolutePath(), subDstPath));
        }

        return result;
    }

    /**
     * Deletes the children, subdirectories with their content, and then the directory itself.
     */
    boolean delete(String filePath) {
        File file = new File(filePath);
        if(!file.exists()){
            return false;
        }

        final File[] files = file.listFiles();
        boolean result = true;
        if(files != null && files.length > 0) {
            for (File f : files) {
                // Short-circuit: after the first failed delete, the remaining children are left in
                // place.
                result = result && (f.isDirectory() ? delete(f.getAbsolutePath()) : f.delete());
            }
        }

        result = result && file.delete();
        return result;
    }
}
