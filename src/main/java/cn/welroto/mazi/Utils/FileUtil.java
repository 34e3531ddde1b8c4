/*
 * Static file helpers for the book app: reading and writing text in a chosen charset, exporting a
 * book as a folder tree on external storage, and rebuilding a book from such a tree. Export places
 * the book under the root folder named by "sdcard_path" in the "Yanshi" TempStore. It writes an
 * outline file and one folder per volume named "第N卷 name", with one file per chapter named "第N章
 * name.txt". Import parses those names back, orders them by N and adds the new book to BookList.
 * FILE_INTERNAL_PATH must be set before fnGetInternalFile is used.
 */
package cn.welroto.mazi.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookChapter;
import cn.welroto.mazi.Book.BookList;
import cn.welroto.mazi.Book.BookVolume;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Book.ChaptersLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {
    /**
     * UTF-8的编号
     */
    public static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * SD卡的路径
     */
    public static final String FILE_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 内部路劲
     * 需要初始化
     */
    public static String FILE_INTERNAL_PATH;

    /**
     * 默认编码： UTF-8
     */
    public static String charset = CHARSET_UTF_8;

    /**
     * 创建本地文件路径
     * 如果文件所在目录不存在则自动创建
     */
    public static File fnGetInternalFile(String filename) {

        //创建文件路径
        File file;

        try {
            file = new File(FILE_INTERNAL_PATH + "/" + filename);
            // Only the parent folders are made here; the file itself is left for the caller to
            // create by writing it.
            fnCreateDirectory(file);
        } catch (IOException e) {
            e.printStackTrace();

            BugsUtil.fnLogBug("Fatal Error: crate file to Internal Storage failed!");

            return null;
        }

        return file;
    }

    /**
     * 创建文件路径目录
     */
    private static boolean fnCreateDirectory(File file) throws IOException {
        // 判断上一级目录不存在，则新建
        File parentDirectory = file.getParentFile();
        // mkdirs creates every missing ancestor and returns true only if it made them all.
        if (parentDirectory.exists())
            return true;
        else
            return parentDirectory.mkdirs();
    }

    /**
     * 从输入流中获得String
     * 按行读取，行之间以换行符连接
     */
    public static String fnGetString(InputStream is, String mCharset) throws IOException {

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, mCharset));
        String line;

        try {
            // The newline goes before every line but the first, so there is no trailing newline
            // and any line ending becomes \n. For example, "a\r\nb\n" reads as "a\nb", and an
            // empty stream gives "".
            for (int i = 0; ; i++) {
                line = reader.readLine();
                if (line == null)
                    break;

                if (i != 0) sb.append("\n");
                sb.append(line);
            }
        } finally {
            // Closing the reader also closes the stream passed in, even when a read fails.
            reader.close();
        }
        return sb.toString();
    }

    /**
     * 从输入流中获得限定长度的String
     */
    public static String fnGetString(InputStream in, int mLength, String mCharset) throws IOException {
        // The stream is not closed here, unlike in the other overload. A multibyte character cut
        // off at mLength is decoded as a replacement character.
        byte[] temp = new byte[mLength];
        // A read may return fewer bytes than asked, so it goes on until the length or the end.
        int count = 0, read;
        while (count < mLength && (read = in.read(temp, count, mLength - count)) != -1)
            count += read;

        return new String(temp, 0, count, mCharset);
    }

    /**
     * 从文件路径中获得String
     * 处理异常
     */
    public static String fnReadFileWithoutException(File file) {
        // A read failure is logged and gives "", the same value a missing file gives, so callers
        // cannot tell the two apart.
        String content = "";
        try {
            content = fnReadFile(file, charset);
        } catch (IOException e) {
            e.printStackTrace();

            BugsUtil.fnLogBug("FileUtil.fnReadFileWithoutException(): failed to read file!");
        }
        return content;
    }

    /**
     * 专门针对章节的文件读取方式。
     * 处理异常
     */
    public static String fnReadChapterFileWithoutException(File file) {
        // Reads exactly as fnReadFileWithoutException does, with the same charset and log message.
        String content = "";
        try {
            content = fnReadFile(file, charset);
        } catch (IOException e) {
            e.printStackTrace();

            BugsUtil.fnLogBug("FileUtil.fnReadFileWithoutException(): failed to read file!");
        }
        return content;
    }

    /**
     * 从文件路径中获得String
     * 使用默认编码
     */
    public static String fnReadFile(File file) throws IOException {
        return fnReadFile(file, charset);
    }

    /**
     * 从文件路径中获得String
     * 自定义编码
     */
    public static String fnReadFile(File file, String mCharset) throws IOException {
        // A missing file reads as "" rather than throwing; the stream opened here is closed by
        // fnGetString.
        if (file.exists()) {
            FileInputStream in = new FileInputStream(file);
            return fnGetString(in, mCharset);
        } else {
            return "";
        }
    }

    /**
     * 向文件中写字符串
     * 处理异常
     */
    public static void fnWriteFileWithoutException(File file, String content) {
        // Failures are logged and not thrown, so the caller gets no sign that the write failed.
        try {
            fnWriteFile(file, content, charset);
        } catch (IOException e) {
            e.printStackTrace();

            BugsUtil.fnLogBug("FileUtil.fnWriteWithoutException(): failed to write file!");
        }
    }

    /**
     * 向文件中写字符串
     * 使用默认编码
     */
    public static void fnWriteFile(File file, String content) throws IOException {

        fnWriteFile(file, content, charset);
    }

    /**
     * 向文件中写字符串
     * 自定义编码
     */
    public static void fnWriteFile(File file, String content, String mCharset) throws IOException {
        // FileOutputStream truncates an existing file and needs its folder to exist already.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes(mCharset));
        } finally {
            out.close();
        }
    }

    /*
    * 自动备份当前的书籍到SDcard
    * 将书籍包括章节/卷名/大文件夹都保存起来
    */
    public static void autoBookToSdCard(long bid, long current_cid, Context context) {

        TempStore tempStore = TempStore.getStore(context, "Yanshi");

        // sdcard_path is a folder name relative to the external storage root; the default name is
        // used when it is unset.
        String filepath = FILE_SDCARD_PATH + "/" + tempStore.getString("sdcard_path", "言士创作的小说");

        File file = new File(filepath);
        // 如果目录不存在 创建个
        if (!file.exists()) {
            file.mkdirs();
        }

        Book book = BooksLibrary.get(bid);

        // With the default root and a book named A, the chapters go under .../言士创作的小说/A的备份/自动备份/A.
        filepath += "/" + book.getName() + "的备份" + "/" + "自动备份";

        file = new File(filepath + "/" + book.getName());
        //将书籍目录+书籍名称创建起来
        file.mkdirs();

        // Volume numbers run through the whole book from 1, while chapter numbers restart at 1 in
        // each volume, which gives the N that import sorts by.
        int volume_count = 1;
        int chapter_count = 1;

        //将书籍的简介单独保存起来
        String outline_content = ChaptersLibrary.getChapterContent(book.getOcid());
        File outline_file = new File(file.getPath() + "/" + book.getName() + "的简介.txt");
        // The outline is written only once; later auto backups leave an existing outline file
        // unchanged.
        if (!outline_file.exists()) {
            try {
                fnWriteFile(outline_file,outline_content);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //根据书籍包含的卷 遍历书籍，获得卷名
        for (BookVolume BV : book.getVolumes()) {

            //获得卷文件夹名称的路径
            File Volume_file = new File(file.getPath() + "/" + "第" + volume_count++ + "卷 " + BV.getName());
            //如果卷文件夹不存在，那么创建一个；
            if (!Volume_file.exists()) {
                Volume_file.mkdir();
            }

            //重置章节序号
            chapter_count = 1;
            //遍历卷中的章节
            for (BookChapter BC : BV.getChapters()) {
                //创建每一章节的命名，用序号命名
                String chapterpath = Volume_file.getPath() + "/" + "第" + (chapter_count++) + "章 " + BC.getName() + ".txt";
                //将章节文件的名称生成
                File chapterFile = new File(chapterpath);

                //如果文件不存在，或者为当前ID文件，则创建一个。

                try {
                    // Missing chapter files are written, while an existing one is rewritten only
                    // when its id equals current_cid. For example, with chapters 1 to 3 already
                    // backed up and current_cid naming chapter 2, only chapter 2's file is
                    // rewritten. Since file names hold the position and name, a renamed or moved
                    // chapter gets a new file and the old one stays.
                    if (chapterFile.exists()) {
                        if (BC.getCid() == current_cid) {
                            fnWriteFile(chapterFile, BC.getContent(), charset);
                        }
                    } else {
                        fnWriteFile(chapterFile, BC.getContent(), charset);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    BugsUtil.fnLogBug("导出文件错误");
                }


            }
        }
    }

    /*
    * 导出书籍
    *
    */
    public static void exportBookToSdCard(long bid, Context context) {

        Book book = BooksLibrary.get(bid);

        // The folder is named by this formatted time, so exports that format to the same string
        // share one folder and overwrite its files.
        String date = TimeUtil.fnFormatTime("yyyy-MM-dd, hh:mm a");

        TempStore tempStore = TempStore.getStore(context, "Yanshi");

        String filepath = FILE_SDCARD_PATH + "/" + tempStore.getString("sdcard_path", "言士创作的小说");

        File file = new File(filepath);
        // 如果目录不存在 创建个
        if (!file.exists()) {
            file.mkdirs();
        }

        // With the default root and a book named A, this becomes .../言士创作的小说/A的备份/<time>/A.
        filepath += "/" + book.getName() + "的备份" + "/" + date;

        file = new File(filepath + "/" + book.getName());

        //在SDCARD中创建出书籍目录
        file.mkdirs();

        int volume_count = 1;
        int chapter_count = 1;

        //将书籍的简介单独保存起来
        String outline_content = ChaptersLibrary.getChapterContent(book.getOcid());
        File outline_file = new File(file.getPath() + "/" + book.getName() + "的简介.txt");
        // Unlike the auto backup, the outline and every chapter are always written.
        try {
            fnWriteFile(outline_file,outline_content);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //根据书籍包含的卷 遍历书籍，获得卷名
        for (BookVolume BV : book.getVolumes()) {

            //获得卷文件夹名称的路径
            File Volume_file = new File(file.getPath() + "/" + "第" + volume_count++ + "卷 " + BV.getName());

            Volume_file.mkdir();

            //重置章节序号
            chapter_count = 1;

            //遍历卷中的章节
            for (BookChapter BC : BV.getChapters()) {

                //创建每一章节的命名，用序号命名
                String chapterpath = Volume_file.getPath() + "/" + "第" + (chapter_count++) + "章 " + BC.getName() + ".txt";

                //将章节文件的名称生成
                File chapterFile = new File(chapterpath);

                try {
                    fnWriteFile(chapterFile, BC.getContent(), charset);
                } catch (IOException e) {
                    e.printStackTrace();
                    BugsUtil.fnLogBug("导出文件错误");
                }


            }
        }

    }


    public static void importBookFromSdCard(String filepath) {

        // filepath is a single chosen chapter file; getBookSourceFile climbs from it to the book
        // folder.
        File ImportBook_file = getBookSourceFile(filepath);

        File[] list = ImportBook_file.listFiles();

        Book book = Book.fnCreateNewBook(ImportBook_file.getName());

        // The first plain file in the listing is taken as the outline, whatever its name.
        // listFiles gives no fixed order, so with several plain files the one picked may vary.
        int outline_index = indexOfOutline(list);

        String outline_content = "";
        if (outline_index != -1) {
            try {
                outline_content = fnReadFile(list[outline_index]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The outline chapter is created even when no outline file was found, and then its content
        // is empty.
        BookChapter outline = BookChapter.fnCreateNewChapter("outline", outline_content);

        LinkedList<BookVolume> volumes = new LinkedList<>();

        BookChapter firstChapter = null;

        String volume_name;

        // Volumes and chapters are added in the order of the number in their names.
        for (File fileIndex : sortByNumber(list)) {
            // Plain files at book level are skipped here; only folders become volumes.
            if (fileIndex.isDirectory()) {
                BookVolume book_volume = new BookVolume();

                volume_name = getVolumeName(fileIndex);

                book_volume.setName(volume_name);

                LinkedList<BookChapter> chapters = new LinkedList<>();

                // Every entry in a volume is treated as a chapter without checking for .txt. A
                // subfolder fails to open as a stream and is skipped by the catch below.
                File[] chapters_list = sortByNumber(fileIndex.listFiles());

                String chapter_name;

                for (File chapters_index : chapters_list) {
                    chapter_name = getChapterName(chapters_index);
                    String chapter_content = null;
                    // A chapter that fails to read is left out, and the chapters after it keep
                    // their order.
                    try {
                        chapter_content = fnReadFile(chapters_index);
                        BookChapter BC = BookChapter.fnCreateNewChapter(chapter_name, chapter_content);
                        if (firstChapter == null) {
                            // The book's first chapter, whichever volume holds it.
                            firstChapter = BC;
                        }
                        chapters.add(BC);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                book_volume.setChapters(chapters);
                volumes.add(book_volume);
            }

        }
        // Requires at least one readable chapter in the book; firstChapter is dereferenced here.
        book.setOcid(outline.getCid()).setLcid(firstChapter.getCid()).setVolumes(volumes);

        // The book is flushed before its id is added to the shared BookList.
        book.flushLink();
        book.flush();
        BookList booklist = BookList.getBookList();
        booklist.addBook(book.getBid());

    }

    /**
     * 专门为导入章节准备的.
     */
    public static String importChapterFromSdCard(String filepath) {

        File file = new File(filepath);
        return fnReadFileWithoutException(file);

    }

    /**
     * Sorts volume folders or chapter files by N in "第N卷 " or "第N章 ", as the export names them.
     * Names without such a number go last, in their listed order.
     */
    private static File[] sortByNumber(File[] list) {
        // Arrays.sort is stable for objects and sorts the given array in place, so files with the
        // same number, or with none (MAX_VALUE), keep their listed order. For example, "第10章 x",
        // "第2章 y" and "notes" sort as 2, 10 and then notes, not in string order.
        Arrays.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Integer.compare(getNumber(a), getNumber(b));
            }
        });
        return list;
    }

    private static final Pattern NUMBER_PATTERN = Pattern.compile("^第(\\d+)[卷章]");

    private static int getNumber(File file) {
        Matcher matcher = NUMBER_PATTERN.matcher(file.getName());
        // A run of digits too long for an int makes parseInt throw NumberFormatException.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : Integer.MAX_VALUE;
    }

    private static int indexOfOutline(File[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].isFile()) {
                return i;
            }
        }
        return -1;
    }

    private static String getChapterName(File file) {
        String chapter_name = file.getName();
        int index = chapter_name.indexOf(" ");
        if (index != -1) {
            // "第3章 Title.txt" gives "Title": the part after the first space, less the last 4
            // characters, or "" when fewer follow it. With no space the whole name, extension
            // included, is returned.
            chapter_name = chapter_name.substring(index + 1, Math.max(index + 1, chapter_name.length() - 4));
        }
        return chapter_name;
    }

    private static String getVolumeName(File file) {
        String volume_name = file.getName();
        int index = volume_name.indexOf(" ");
        if (index != -1) {
            // "第2卷 Name" gives "Name", the part after the first space.
            volume_name = volume_name.substring(index + 1);
        }
        return volume_name;
    }

    private static File getBookSourceFile(String filepath) {
        // If the chosen file's own folder holds any subfolder, that folder is the book. Otherwise
        // the file is taken to sit inside a volume, and its grandparent is the book. For example,
        // .../书/第1卷 x/第1章 y.txt has no sibling folders, so .../书 is returned.
        File file = new File(filepath);
        // 判断是不是卷，或者是书
        return isExistDirectory(file.getParentFile().listFiles()) ? file.getParentFile() : file.getParentFile().getParentFile();
    }

    public static boolean importFileIsCorrectFormat(String filepath) {

        boolean result = false;

        File file = getBookSourceFile(filepath);
        File import_file = new File(filepath);

        // This passes only for a .txt file whose book folder holds at least one subfolder and at
        // least one entry with 卷 in its name. A file named just "txt" also passes, because
        // getExtensionName returns the whole name when it has no dot.
        if (getExtensionName(import_file.getName()).equals("txt")) {

            if (isExistDirectory(file.listFiles())) {
                if (isHaveVolumeName(file)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean importChapterIsCorrectFormat(String filepath) {

        File import_file = new File(filepath);

        // Only the extension is checked; the file's content and folder are not examined.
        if (getExtensionName(import_file.getName()).equals("txt")) {

            return true;
        }

        return false;
    }

    private static boolean isExistDirectory(File[] list) {
        boolean result = false;
        for (File file : list) {
            if (file.isDirectory()) {
                result = true;
                break;
            }
        }
        return result;
    }

    //初始化SD卡上的根目录
    public static void initRootFilePath(Context context) {


        TempStore tempStore = TempStore.getStore(context, "Yanshi");

        String filepath = FILE_SDCARD_PATH + "/" + tempStore.getString("sdcard_path", "言士创作的小说");

        File file = new File(filepath);
        // 如果目录不存在 创建个
        if (!file.exists()) {
            file.mkdirs();
            // The default name is written back only when the folder had to be created.
            tempStore.setString("sdcard_path", "言士创作的小说");
        }

    }

    public static void deleteFile(File f) {
        // Deletes depth first, because a folder can only be deleted once it is empty. The results
        // of delete are ignored, and a path that is neither a file nor a folder is left alone.
        if (f.isFile()) {
            f.delete();
            return;
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null || files.length == 0) {
                f.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            f.delete();
        }
    }

    /**
     * With no dot, or a dot as the last character, the whole name comes back, so "readme" gives
     * "readme" and "a." gives "a."; null and "" are returned unchanged.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    public static void backupAllBookToSDcard(Context context) {

        BookList booklist = BookList.getBookList();

        // Each book gets its own time-named export, one after another on the calling thread.
        for (Long bid : booklist.getBooks()) {
            exportBookToSdCard(bid, context);
        }
    }

    private static boolean isHaveVolumeName(File file) {
        boolean result = false;
        for (File entry : file.listFiles()) {
            // Any entry, file or folder, with 卷 anywhere in its name counts.
            if (entry.getName().contains("卷")) {
                result = true;
                break;
            }
        }
        return result;
    }

    //检测是否具有文件管理器
    public static boolean isHaveFileExplorer(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }


}
