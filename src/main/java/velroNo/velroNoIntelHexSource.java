/*
 * Describes a region loaded from an Intel Hex file by naming the file and the inclusive span of
 * lines that its bytes came from.
 */
package velroNo;

import java.io.File;

final class velroNoIntelHexSource implements velroNoRegionSource
{
    private final File file;
    private final int startLine;
    private final int endLine;
    
    public velroNoIntelHexSource(File file, int startLine, int endLine)
    {
        this.file = file;
        this.startLine = startLine;
        this.endLine = endLine;
    }
    
    @Override
    public final String getDescription()
    {
        return "Intel Hex (" + this.file.getName() + ") lines[" + this.startLine + "," + this.endLine + "]";
    }
}
