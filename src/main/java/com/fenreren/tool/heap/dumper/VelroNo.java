package com.fenreren.tool.heap.dumper;

import com.fenreren.microjvm.model.IAddressLabelProvider;
import com.fenreren.microjvm.model.IHeapBrowser;
import com.fenreren.microjvm.model.IVMModelFactory;
import com.fenreren.microjvm.model.IVMModule;
import com.fenreren.microjvm.model.IVMWorld;
import com.fenreren.microjvm.model.MemoryException;
import com.fenreren.microjvm.model.SegmentationFaultException;
import com.fenreren.product.AbstractTool;
import com.fenreren.product.ToolOptions;
import com.fenreren.soar.reader.IDebugSoarFileReader;
import com.fenreren.soar.reader.IDebugSoarFileReaderSet;
import com.fenreren.soar.reader.ImageReadException;
import com.fenreren.soar.world.IJavaModelFactory;
import com.fenreren.soar.world.IJavaType;
import com.fenreren.soar.world.IMethod;
import com.fenreren.soar.world.ISoarWorld;
import com.fenreren.soar.world.linked.ISoarWorldLinker;

import velroNo.velroNoMemoryRange;
import velroNo.velroNoByteRegion;
import velroNo.HeapWriter;
import velroNo.velroNoNullLabelProvider;
import velroNo.VelroNoException;
import velroNo.ElfFile;
import velroNo.ElfFormatException;
import velroNo.ElfReader;
import velroNo.Section;
import velroNo.NamePool;
import velroNo.velroNoMemory;
import velroNo.velroNoIntelHexParser;
import velroNo.velroNoMemoryRegion;
import velroNo.ModuleInfo;
import velroNo.ProgBitsSection;
import velroNo.velroNoContext;
import velroNo.Symbol;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * The Heap Dumper dumps the heap of a Java VM from a memory file, using the symbols and
 * debug information of the application and of its additional modules.
 *
 */
public class VelroNo extends AbstractTool
{
    /**
     * The class loader used to load Soar Model support jars (if any, default: Tool class loader).
     */
    private ClassLoader soarClassLoader;

    private ClassLoader vmModelClassLoader;

    /**
     * <code>true</code> to use big endian, <code>false</code> otherwise.
     */
    private boolean bigEndian;

    /**
     * The memory loaded from the application file.
     */
    private velroNoMemory applicationMemory;
    
    /**
     * The memory loaded from the memory heap file, if one was specified.
     */
    private velroNoMemory heapFileMemory;

    /**
     * The address range of the memory heap file. Null if no memory heap file was specified.
     */
    private velroNoMemoryRange heapRange;

    /**
     * The debug information of the application file.
     */
    velroNoContext mainSource;

    /**
     * The debug information of the additional module files, in order of appearance.
     */
    velroNoContext[] extraSources;

    /**
     * The symbol table of the application file.
     */
    private ElfSymbolProvider symbolTable;

    /**
     * Factory to build VM Model via ServiceLoader.
     */
    private IVMModelFactory vmModelFactory;
    
    @Override
    protected final ToolOptions createOptions()
    {
        return new VelroNoOptions();
    }

    @Override
    public final void run()
    {
        VelroNoOptions options = (VelroNoOptions) this.options;

        try
        {
            if (options.applicationFile == null)
            {
                VelroNoException missing = new VelroNoException();
                missing.code = 5;
                missing.arguments = new String[] { "applicationFile" };
                throw missing;
            }
        }
        catch (VelroNoException ex)
        {
            this.errors.report(null, null, ex);
            return;
        }

        //Create VM Model Factory    
        if (this.vmModelClassLoader == null)
        {
            this.vmModelClassLoader = createClassLoader("com.fenreren.heap.dumper.vmmodel.path");
        }
        // next() throws NoSuchElementException when no provider is found on the loader. The call
        // is outside any try, so the exception leaves run.
        this.vmModelFactory = ServiceLoader.load(IVMModelFactory.class, this.vmModelClassLoader).iterator().next();

        // Configure First Object Address
        if (options.firstObjectAddress != -1)
        {
            // The property must be set before the first newVMWorld call, and every such call comes
            // later in this run. A value of -1 means the property is left untouched.
            System.setProperty("com.fenreren.microjvm.model.heap.firstObjectAddress",
                String.valueOf(options.firstObjectAddress));
        }

        // Remember application's headers file
        File applicationFile = new File(options.applicationFile);
        
        // The byte order of the device, for its memory file and the images
        this.bigEndian = options.bigEndian;

        if (options.memoryHeapFile != null)
        {
            // Load the memory file, if any
            File memoryFile = new File(options.memoryHeapFile);

            try
            {
                // First read the memory heap file
                this.heapFileMemory = new velroNoMemory(this.bigEndian);

                // heapRange and heapFileMemory are set only when a memory heap file is given.
                // dumpHeap reads them and is only called under that same condition.
                this.heapRange = loadMemoryFile(memoryFile, this.heapFileMemory);
            }
            catch (VelroNoException ex)
            {
                this.errors.report(null, memoryFile.getAbsolutePath(), ex);
                return;
            }
        }

        try
        {
            // Then read application headers file
            this.applicationMemory = new velroNoMemory(this.bigEndian);

            ElfFile image = loadImage(applicationFile, this.applicationMemory);

            this.symbolTable = new ElfSymbolProvider(options.symbolPrefix, image);
            
            // Cut the installed features text range out of the image, so that the memory file
            // supplies it
            Symbol javaInstallFeaturesTextStart = this.symbolTable
                .findSymbol("_java_installed_features_text_start");
            Symbol javaInstallFeaturesTextSize = this.symbolTable
                .findSymbol("_java_installed_features_text_size");
            
            if (javaInstallFeaturesTextStart != null && javaInstallFeaturesTextSize != null)
            {
                long javaInstallStart = javaInstallFeaturesTextStart.getRange().getStart();
                // The size symbol carries the length as its address value, not as content. For
                // example, a start of 0x1000 with the size symbol at 0x200 means that the range from
                // 0x1000 to 0x1200 is cut out.
                long javaInstallEnd = javaInstallStart + javaInstallFeaturesTextSize.getRange().getStart();
                
                this.applicationMemory.removeRange(javaInstallStart, javaInstallEnd);
            }
        }
        catch (VelroNoException | ElfFormatException ex)
        {
            this.errors.report(null, applicationFile.getAbsolutePath(), ex);
            return;
        }

        // A source that could not be read is null; its error is reported and the run stops below
        this.mainSource = openSoarWorld(applicationFile.getAbsolutePath());

        if (this.mainSource != null)
        {
            this.mainSource.memory = this.applicationMemory;
        }

        int count = options.additionalApplicationFiles.length;

        this.extraSources = new velroNoContext[count];

        for (int i = 0; i < count; i++)
        {
            String extraDebugFile = options.additionalApplicationFiles[i];
            this.extraSources[i] = openSoarWorld(extraDebugFile);
            velroNoMemory module = new velroNoMemory(this.bigEndian);
            try
            {
                loadImage(new File(extraDebugFile), module);
            }
            catch (VelroNoException | ElfFormatException ex)
            {
                this.errors.report(null, new File(extraDebugFile).getAbsolutePath(), ex);
            }
            if (this.extraSources[i] != null)
            {
                this.extraSources[i].memory = module;
            }
        }

        // If errors occurred while loading files, stop now.
        if (this.errors.hasErrors())
        {
            return;
        }

        // Validate object headers if needed
        if (options.objectHeadersValidationFile != null)
        {
            writeValidationReport();
        }

        // Finally, dump the heap if a memory file was specified.
        if (options.memoryHeapFile != null)
        {
            // A null result means an error was already reported and nothing is written. A non-null
            // result may still carry error text.
            byte[] result = dumpHeap();

            if (result != null)
            {
                String filename = options.outputName;
                /*
                 *  If errors occurred despite output, but output is present anyway, 
                 *  rename it to signal that something fishy happened.
                 */
                if (this.errors.hasErrors())
                {
                    filename += ".error";
                }
                writeFile(new File(options.outputDir, filename), result);
            }
        }
    }

    /**
     * Runs and outputs the object headers validation.
     */
    private void writeValidationReport()
    {
        StringBuilder report = new StringBuilder();

        velroNoMemoryRegion[] objectHeaders = readAddresses(((VelroNoOptions) this.options).objectHeadersValidationFile);

        // readAddresses returns null only after reporting an error, so this check also guards the
        // loop against null.
        if (this.errors.hasErrors())
        {
            return;
        }

        for (velroNoMemoryRegion headers : objectHeaders)
        {
            // Headers are checked against the application image memory alone, without the memory
            // heap file or module images.
            boolean isValid = isValidObject(this.applicationMemory, headers, true);

            report.append(ElfReader.readWordHex(headers, headers.getStart()) + ":" + (isValid ? "OK" : "KO")) //$NON-NLS-1$ //$NON-NLS-2$
                .append("\n"); //$NON-NLS-1$
        }

        File validationResultFile = new File(
            ((VelroNoOptions) this.options).outputDir,
            new File(((VelroNoOptions) this.options).objectHeadersValidationFile).getName() + ".hdmp"); //$NON-NLS-1$

        writeFile(validationResultFile, report.toString().getBytes());
    }

    /**
     * Read all virtual addresses in, as text.
     * @param file the file to read addresses from.
     * @return the object headers read, or <code>null</code> on error.
     */
    private velroNoMemoryRegion[] readAddresses(String file)
    {
        long heapStart = this.vmModelFactory.newVMWorld(this.symbolTable, this.applicationMemory).getHeapStartAddress();

        boolean hasObjectTable = false;

        // The object table layout is assumed when the KernelNatives type has at least one native
        // method (access flag 0x100). The loop stops at the first type with that name.
        for (IJavaType type : this.mainSource.world.getAllTypes())
        {
            if (type.getName().equals("Lcom/fenreren/kf/KernelNatives;")) //$NON-NLS-1$
            {

                for (IMethod method : type.getMehodsInClassfileOrder())
                {
                    // native method
                    if ((method.getAccessFlag() & 0x100) != 0)
                    {
                        hasObjectTable = true;
                    }
                }
                break;
            }
        }

        byte[] data = ElfReader.readFile(file);
        
        if (data == null)
        {
            this.errors.report(null, file, new VelroNoException().withArgument(file));
        }

        if (data == null)
        {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
        List<velroNoMemoryRegion> objectHeaders = new ArrayList<velroNoMemoryRegion>();
        ByteArrayOutputStream buffer = null;

        byte[] intBytes = new byte[4];

        try
        {
            String line;
            int objectId = 0;

            while ((line = reader.readLine()) != null)
            {
                objectId++;

                if (buffer == null)
                {
                    buffer = new ByteArrayOutputStream();
                }

                long value = parseAddress(line);

                // Only the low 32 bits of each value are kept, in the configured byte order. For
                // example, 0x12345678 in little endian gives the bytes 78 56 34 12.
                if (!this.bigEndian)
                {
                    intBytes[0] = (byte) value;
                    intBytes[1] = (byte) (value >>> 8);
                    intBytes[2] = (byte) (value >>> 16);
                    intBytes[3] = (byte) (value >>> 24);
                }
                else
                {
                    intBytes[0] = (byte) (value >>> 24);
                    intBytes[1] = (byte) (value >>> 16);
                    intBytes[2] = (byte) (value >>> 8);
                    intBytes[3] = (byte) value;
                }

                buffer.write(intBytes);

                // With an object table, each object header spans two lines
                if (hasObjectTable && ((objectId % 2) != 0))
                {
                    continue;
                }

                // Every slice is placed at the heap start, whatever the address values are. The
                // parsed values become the slice's content, not its location, so each header is
                // later checked as if it were the first object of the heap.
                velroNoByteRegion header = new velroNoByteRegion(new NamedDescription(this, file), heapStart,
                        buffer.toByteArray(), this.bigEndian);

                objectHeaders.add(header);

                buffer = null;
            }
        }
        catch (Throwable t)
        {
            this.errors.report(null, file, new VelroNoException().withArgument(file));
            return null;
        }

        return objectHeaders.toArray(new velroNoMemoryRegion[objectHeaders.size()]);
    }

    /**
     * Convert a line of text to its address value.
     */
    public static long parseAddress(String str)
    {
        // Only a lowercase "0x" prefix selects hexadecimal, and all other lines are read as
        // decimal. Surrounding whitespace is not trimmed, so it makes parsing fail.
        if (str.startsWith("0x")) //$NON-NLS-1$
        {
            return Long.parseLong(str.substring(2), 16);
        }

        return Long.parseLong(str);
    }

    /**
     * Create and return the content of the Heap Dump.
     * @return the result of the process.
     */
    private byte[] dumpHeap()
    {
        velroNoMemory memory = new velroNoMemory(this.applicationMemory);

        if (!copyMemory(memory, this.heapFileMemory, ((VelroNoOptions) this.options).memoryHeapFile))
        {
            return null;
        }

        // The memory heap file is merged first, then each module image in option order, with a
        // coalesce after each one.
        for (velroNoContext module : this.extraSources)
        {
            if (!copyMemory(memory, module.memory, module.file.getAbsolutePath()))
            {
                return null;
            }
        }

        IVMWorld world = this.vmModelFactory.newVMWorld(this.symbolTable, memory);

        IHeapBrowser browser = this.vmModelFactory.newHeapBrowser(world);

        long beginAddress = world.getHeapStartAddress();
        long endAddress = world.getHeapEndAddress();

        // The memory heap file must cover the whole heap, so it must start at or before the heap
        // start and end at or after the heap end. For example, a file covering 0x20000000 to
        // 0x20010000 accepts a heap from 0x20000100 to 0x2000F000.
        if ((this.heapRange.getStart() > beginAddress)
            || (this.heapRange.getEnd() < endAddress))
        {
            VelroNoException rangeError = new VelroNoException();
            rangeError.code = 10;
            rangeError.arguments = new String[] {
                ElfReader.toHex(this.heapRange.getStart()),
                ElfReader.toHex(this.heapRange.getEnd()),
                ElfReader.toHex(beginAddress),
                ElfReader.toHex(endAddress) };
            this.errors
                .report(
                    null,
                    ((VelroNoOptions) this.options).memoryHeapFile,
                    rangeError);
            return null;
        }

        // The text dump covers only the memory heap file content over the heap range, not the
        // merged memory.
        if( ((VelroNoOptions)this.options).dumpHeapMemoryFile )
        {
            String dump = ElfReader
                .dumpMemory(new StringBuilder(), this.heapFileMemory, beginAddress, endAddress
                    - beginAddress, new velroNoNullLabelProvider()).toString();
            writeFile(
                new File(((VelroNoOptions)this.options).outputDir, new File(((VelroNoOptions)this.options).memoryHeapFile)
                    .getName() + ".txt"),
                dump.getBytes());
        }

        HeapWriter dumper = new HeapReferenceHandler(this, beginAddress, endAddress);

        if (((VelroNoOptions)this.options).filterObjects != null)
        {
            dumper = new ModuleFilteringWriter(this, dumper);
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try
        {
            dumper.begin(bytes);

            writeTypes(world, dumper, this.mainSource);

            for (velroNoContext module : this.extraSources)
            {
                writeTypes(world, dumper, module);
            }

            // Types from all sources are written before any object is visited.
            browser.browse(new HeapDumpListener(this, dumper));

            dumper.end();
        }
        catch (MemoryException ex)
        {
            if (((VelroNoOptions)this.options).verbosity > 0)
            {
                IAddressLabelProvider labelProvider;
                
                if (((VelroNoOptions)this.options).extraDebugOnCrash)
                {
                    labelProvider = browser.getExtraInfosLabelProvider();
                }
                else
                {
                    labelProvider = new velroNoNullLabelProvider();
                }
                // This dumps a 512-byte window centred on the faulting address, clamped at zero.
                // For example, a fault at 0x80 dumps from 0 to 0x200.
                long around = ex.getAddress() - 256;
                StringBuilder dump = new StringBuilder();

                if (around < 0)
                {
                    around = 0;
                }
                ElfReader.dumpMemory(dump, memory, around, 512, labelProvider);

                printLog(1, dump.toString());
            }

            VelroNoException memoryError = new VelroNoException();
            memoryError.code = 11;
            memoryError.arguments = new String[] { ElfReader.toHex(ex.getAddress()), ex.getMessage() };
            // The error is appended to whatever was already written, and the partial output is
            // returned. Because writeError also reports the error, run saves the result under a
            // name ending in ".error".
            writeError(bytes, memoryError);
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            // The dump goes to a ByteArrayOutputStream, so an IOException here is treated as
            // impossible.
            throw new AssertionError(e);
        }
        catch (Throwable t)
        {
            // Any other failure still yields output with a code 13 error appended, and the result
            // is not null.
            if (((VelroNoOptions)this.options).verbosity > 0)
            {
                t.printStackTrace();
            }

            VelroNoException unexpectedError = new VelroNoException();
            unexpectedError.code = 13;
            unexpectedError.arguments = new String[0];
            writeError(bytes, unexpectedError);
            return bytes.toByteArray();
        }
        finally
        {
            try
            {
                bytes.close();
            }
            catch (Throwable t)
            {
                // Closing a ByteArrayOutputStream has no effect
            }
        }

        return bytes.toByteArray();
    }

    /**
     * Write the error information (pre-parsed) in the passed buffer.
     * @param bytes the buffer to write to.
     * @param ex the error to write.
     */
    private void writeError(ByteArrayOutputStream bytes, VelroNoException ex)
    {
        // Reporting here makes errors.hasErrors() true, which is what triggers the ".error" suffix
        // in run.
        this.errors.report(null, null, ex);
        bytes.write('\n');
        this.errors.print(new PrintStream(bytes), ex, 0, null, null);
    }

    /**
     * Copies the memory from <code>from</code> to <code>to</code>.
     * @param to the target of the copy.
     * @param from the source of the copy.
     * @param fileName the file the source memory was read from.
     * @return <code>true</code> on success or <code>false</code> on error.
     */
    private boolean copyMemory(velroNoMemory to, velroNoMemory from, String fileName)
    {
        try
        {
            to.addAllFrom(from);
            to.coalesce();
        }
        catch (IOException ex)
        {
            this.errors.report(null, null, new VelroNoException().withArguments(fileName,
                ex.getMessage()));
            return false;
        }

        return true;
    }

    /**
     * Recovers all the class info from a given {@link velroNoContext} and serializes
     * it.
     * @param vmModel the {@link IVMWorld} being traversed.
     * @param dumper the {@link HeapWriter} used to serialize data.
     * @param module  information for one of the application's modules.
     */
    private void writeTypes(IVMWorld vmModel, HeapWriter dumper, velroNoContext module)
    {
        for (IJavaType type : module.world.getAllTypes())
        {
            // Types with address 0 are skipped and never reach the dump. A type with no superclass
            // is written with superclass address 0.
            if (type.getAddress().getValue() == 0)
            {
                continue;
            }

            IJavaType superClass = type.getSuperclass();
            long typeAddress = ElfReader.toUnsigned(type.getAddress());

            // The owning VM module of the class object decides which browser serializes it.
            ModuleInfo classModule = getModule(vmModel.getObject(typeAddress).getOwner());

            dumper.writeClass(classModule,
                typeAddress,
                type.getName(),
                superClass == null ? 0 : ElfReader.toUnsigned(superClass.getAddress()));
        }
    }

    /**
     * Loads the memory heap file into the given memory.
     * @param file the file to load.
     * @param target the memory to load the file into.
     * @return the {@link velroNoMemoryRange} covered by the file, for compatibility
     * check with the heap.
     */
    private static velroNoMemoryRange loadMemoryFile(File file, velroNoMemory target)
    {
        velroNoIntelHexParser parser = new velroNoIntelHexParser();

        try
        {
            return parser.parse(target, file);
        }
        catch (FileNotFoundException ex)
        {
            // A missing file uses the exception's default code, while other read failures use code
            // 6 with the cause message.
            throw new VelroNoException()
                .withArgument(file.getAbsolutePath());
        }
        catch (IOException ex)
        {
            VelroNoException readError = new VelroNoException();
            readError.code = 6;
            readError.arguments = new String[] {
                file.getAbsolutePath(),
                ex.getMessage() };
            throw readError;
        }
    }

    /**
     * Loads the given image into the target memory.
     * @param file the file to read the image from.
     * @param target the memory to add the image's RAM records to.
     * @return the information about the image.
     */
    private static ElfFile loadImage(File file, velroNoMemory target)
    {
        NamePool store = new NamePool();
        ElfReader elfFileParser = new ElfReader(store);

        byte[] input = ElfReader.readFile(file.getAbsolutePath());

        if (input == null)
        {
            throw new VelroNoException()
                .withArgument(file.getAbsolutePath());
        }

        ElfFile image = elfFileParser.parse(file.getAbsolutePath(), input, 0,
            input.length);

        // Only executables (ELF file type 2) are supported
        if (image.getType() != 2)
        {
            VelroNoException typeError = new VelroNoException();
            typeError.code = 8;
            typeError.arguments = new String[] {
                file.getAbsolutePath() };
            throw typeError;
        }

        // Add the image's RAM records to the target memory

        for (Section record : image.getSections())
        {
            // Only records of type 1 reach the ProgBitsSection cast below. Records without flag bit 2
            // are skipped as well.
            if (record.getType() != 1)
            {
                continue;
            }

            if ((record.getFlags() & 2) == 0)
            {
                continue;
            }

            ProgBitsSection ramRecord = (ProgBitsSection) record;
            ElfSectionDescription content = new ElfSectionDescription(file,
                record);

            velroNoByteRegion region = new velroNoByteRegion(content, record.getRange()
                    .getStart(), ramRecord.getBytes(), image.getEndianness() == 2);

            try
            {
                target.addRegion(region);
            }
            catch (IOException ex)
            {
                throw new VelroNoException().withArguments(file.getAbsolutePath(), ex.getMessage());
            }
        }

        return image;
    }

    /**
     * Parse the debug symbol file, and get an object that models all useful
     * information from it.
     * @param fileName the name of the file to read.
     * @return the resulting information, or <code>null</code> if the information
     * could not be extracted. In the latter case, the reason is also reported.
     */
    private velroNoContext openSoarWorld(String fileName)
    {
        try
        {
            IDebugSoarFileReader debugFileReader = null;
            
            String reader = "elf";
            
            // The first reader set offering an "elf" reader wins.
            for (IDebugSoarFileReaderSet readerSet : ServiceLoader.load(IDebugSoarFileReaderSet.class,
                getSoarClassLoader()))
            {
                debugFileReader = readerSet.getReader(reader);
                
                if (debugFileReader != null)
                {
                    break;
                }
            }

            if (debugFileReader == null)
            {
                throw new ImageReadException("Debug Soar file reader not found.");
            }

            debugFileReader.setBigEndianness(this.bigEndian);

            ISoarWorld result = debugFileReader.read(fileName);

            // Addresses are resolved before the linker is built on this world.
            result.resolveAddress();

            // next() throws NoSuchElementException when no Java model factory is found on the
            // loader.
            IJavaModelFactory modelFactory = ServiceLoader.load(IJavaModelFactory.class, getSoarClassLoader())
                .iterator().next();
            ISoarWorldLinker worldLinker = modelFactory.createSoarWorldLinker(result);

            return new velroNoContext(new File(fileName), result, worldLinker);
        }
        catch (ImageReadException e)
        {
            VelroNoException readError = new VelroNoException();
            readError.code = 9;
            readError.arguments = new String[] {
                fileName, e.getMessage() };
            this.errors.report(null, fileName, readError);
        }
        return null;
    }
    
    private ClassLoader getSoarClassLoader()
    {
        // The loader is built on first use and then reused for every source.
        if (this.soarClassLoader == null)
        {
            this.soarClassLoader = createClassLoader("com.fenreren.heap.dumper.soarmodel.path");
        }
        
        return this.soarClassLoader;
    }

    private static ClassLoader createClassLoader(String jarPaths)
    {
        ClassLoader result = null;
        
        String path = System.getProperty(jarPaths);
        // When the property is unset, the tool's own class loader is used. Any failure while
        // building the URLs becomes an AssertionError.
        if (path != null)
        {
            try
            {
                URL[] urls = toUrls(path);

                result = new ModelClassLoader(urls, VelroNo.class.getClassLoader());
            }
            catch (Throwable t)
            {
                throw new AssertionError(t);
            }
        }

        if (result == null)
        {
            result = VelroNo.class.getClassLoader();
        }
        
        return result;
    }

    /**
     * Transforms a list of paths into an array of URLs.
     * @param str the paths, separated by {@link File#pathSeparator}.
     */
    private static URL[] toUrls(String str) throws MalformedURLException
    {
        String[] split = str.split(File.pathSeparator);
        List<URL> urls = new ArrayList<URL>();

        for (String path : split)
        {
            // Blank entries are skipped, so on a system using ':' as separator, "a.jar::b.jar"
            // gives two URLs.
            if (path.trim().isEmpty())
            {
                continue;
            }

            URL url = new File(path).toURI().toURL();
            urls.add(url);
        }

        return urls.toArray(new URL[urls.size()]);
    }

    /**
     * Write the results to file.
     * @param file the file to write.
     * @param bytes the file data.
     */
    private void writeFile(File file, byte[] bytes)
    {
        // Create the full path structure to deposit the file in
        file.getParentFile().mkdirs();

        if (ElfReader.writeFile(bytes, 0, bytes.length, file.getAbsolutePath()))
        {
            printLog(1, "Successfully generated " + file);//$NON-NLS-1$
        }
        else
        {
            VelroNoException writeError = new VelroNoException();
            writeError.code = 2;
            writeError.arguments = new String[] { file.getAbsolutePath() };
            this.errors.report(null, null, writeError);
        }
    }

    /**
     * Determines whether the file name of the given source is one of the filtered names.
     * @param source the source to check.
     * @return <code>true</code> if it is, <code>false</code> otherwise.
     */
    private boolean matchesFilter(velroNoContext source)
    {
        for (String filterObject : ((VelroNoOptions) this.options).filterObjects)
        {
            if (source.file.getName().equals(filterObject))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines whether the source containing the given address matches the filter.
     * @param address the address to look up.
     * @return <code>true</code> if the containing source matches, <code>false</code> otherwise.
     */
    private boolean isInFilteredSource(long address)
    {
        // Modules are checked before the main source. Address 0, and any address in the main
        // source, are judged by the main source's filter. Any other unmatched address fails with
        // an AssertionError.
        for (velroNoContext module : this.extraSources)
        {
            if (module.isReadable(address))
            {
                return matchesFilter(module);
            }
        }

        if (!this.mainSource.isReadable(address) && address != 0)
        {
            throw new AssertionError();
        }

        return matchesFilter(this.mainSource);
    }

    /**
     * Returns whether the given address lies in a source that matches the filter.
     */
    static boolean isInRange(VelroNo product, long address)
    {
        return product.isInFilteredSource(address);
    }

    /**
     * Returns the options of the given product.
     */
    static VelroNoOptions optionsOf(VelroNo product)
    {
        return (VelroNoOptions) product.options;
    }

    /**
     * Reports the given message as an error of the given product.
     */
    static void reportError(VelroNo product, String message)
    {
        product.errors.report(null, null, new Exception(message));
    }

    /**
     * Looks up the given address on all detected types.
     * @param typeAddress the address of the type.
     * @return the {@link IJavaType} found at the address.
     */
    public final IJavaType findType(long typeAddress)
    {
        // The address is truncated to int before lookup. For example, 0x100000010 is looked up as
        // 0x10.
        int address = (int) typeAddress;

        // The main source is searched first, then the modules in option order. An address matched
        // by none throws IllegalArgumentException.
        IJavaType type = this.mainSource.linker.findTypeAt(address);

        if (type == null)
        {
            for (velroNoContext module : this.extraSources)
            {
                type = module.linker.findTypeAt(address);
                if (type != null)
                {
                    return type;
                }
            }

            throw new IllegalArgumentException();
        }

        return type;
    }

    /**
     * Creates a new {@link ModuleInfo} for the given VM module.
     * @param module the VM module.
     * @return the module as the heap writer sees it.
     */
    public final ModuleInfo getModule(IVMModule module)
    {
        return new VMModuleAdapter(this, module);
    }

    /**
     * Returns whether the given object headers describe a readable object or not.
     * @param memory the heap where the image is loaded.
     * @param objectHeaders the raw word object to test.
     * @return <code>false</code> if the object is definitely corrupt, <code>true</code> otherwise.
     */
    private boolean isValidObject(velroNoMemory memory, velroNoMemoryRegion objectHeaders, boolean isFile)
    {
        // Add the object headers as a slice to a copy of the memory, and create a VM world
        // based on it
        velroNoMemory slicedMemory = new velroNoMemory(memory);

        try
        {
            slicedMemory.addRegion(objectHeaders);
            slicedMemory.coalesce();
        }
        catch (IOException ex)
        {
            throw new AssertionError(ex);
        }

        IVMWorld vmWorld = null;
        
        try
        {
            new ProblemTrapListener();
            vmWorld = this.vmModelFactory.newVMWorld(this.symbolTable, slicedMemory);
            vmWorld.getObject(objectHeaders.getStart());
            return true;
        }
        catch (SegmentationFaultException ex)
        {
            return false;
        }
        catch (Throwable t)
        {
            // Any failure while building the world or reading the object counts as an invalid
            // object.
            return false;
        }
    }
}
