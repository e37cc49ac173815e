/*
 * Supplies a file's bytes as CMS content. write opens the file anew on each call, copies it to the
 * given stream in chunks the size of the buffer, and closes the file while leaving the target
 * stream open. getContent hands back the File itself.
 */
package kz.gov.quaberex.kalkan.jce.provider.cms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CMSProcessableFile implements CMSProcessable
{

    private static final int DEFAULT_BUF_SIZE = 32 * 1024;

    private final File _file;
    private final byte[] _buf;

    public CMSProcessableFile(File file)
	{
        this(file, DEFAULT_BUF_SIZE);
    }

    public CMSProcessableFile(File file, int bufSize)
	{
        _file = file;
        _buf = new byte[bufSize];
    }

    public void write(OutputStream zOut) throws IOException, CMSException
	{
        FileInputStream fIn = new FileInputStream(_file);

        try
		{
            int len;
            // read returns -1 at end of file, which ends the loop; the same buffer is reused by
            // every write call on this instance.
            while ((len = fIn.read(_buf, 0, _buf.length)) > 0)
			{
                zOut.write(_buf, 0, len);
            }
        }
        finally
		{
            fIn.close();
        }
    }

    public Object getContent()
	{
        return _file;
    }
}
