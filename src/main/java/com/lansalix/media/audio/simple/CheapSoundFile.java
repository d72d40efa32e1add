package com.lansalix.media.audio.simple;

import com.lansalix.beans.Dictation;
import com.lansalix.media.audio.Recorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CheapSoundFile {
	public static interface Factory {
        public CheapSoundFile create(String extension);
        public String[] getSupportedExtensions();
    }

    // Reader can read WAV
    static Factory sSubclassFactories[] = {
        CheapWAV.getFactory()
    };

    static ArrayList<String> sSupportedExtensions = new ArrayList<String>();
    /**
     * Keys are compared against lowercased names, so factories must report lowercase extensions.
     */
    static HashMap<String, Factory> sExtensionMap = new HashMap<String, Factory>();
    static {
        for (Factory f : sSubclassFactories) {
            for (String extension : f.getSupportedExtensions()) {
                sSupportedExtensions.add(extension);
                sExtensionMap.put(extension, f);
            }
        }
    }

    public static CheapSoundFile create(String fileName, int fileType, Dictation dt)
            throws FileNotFoundException,
                   IOException
    {
        File f = new File(fileName);
        // A missing file throws even when its extension is unsupported.
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }
        String name = f.getName().toLowerCase();
        // The extension is the text after the last dot, e.g. "a.B.WAV" gives "wav".
        String[] components = name.split("\\.");
        // No dot, or only a trailing dot (split drops trailing empty strings), means unsupported:
        // null, not an exception.
        if (components.length < 2) {
            return null;
        }
        Factory factory = sExtensionMap.get(components[components.length - 1]);
        if (factory == null) {
            return null;
        }
        CheapSoundFile soundfile = factory.create(components[components.length-1]);
        // Reading happens here, so callers receive a loaded file.
        soundfile.ReadFile(f, fileType, dt);
        return soundfile;
    }

    public static boolean isFilenameSupported (String filename) {
        // Same extension rule as create, without checking that the file exists.
        String[] components = filename.toLowerCase().split("\\.");
        if (components.length < 2) {
            return false;
        }
        return sExtensionMap.containsKey(components[components.length - 1]);
    }

    public static String[] getSupportedExtensions() {
        return sSupportedExtensions.toArray(new String[sSupportedExtensions.size()]);
    }
    
    protected File mInputFile = null;

    // So subclasses can access it
    protected CheapSoundFile() {
    }

    /**
     * ReadFile is called by the creating function, no need to manually
     * call it again.
     * 
     * @param inputFile File to read in, not null.
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void ReadFile(File inputFile, int fileType, Dictation dt)
            throws FileNotFoundException,
                   IOException
    {
        // Only records the file; no data is read at this level.
        mInputFile = inputFile;
    }
    
    public void ResetEmptyFile(int msPerFrame) {
        
    }
    
    /**
     * WriteFile writes out a (probably smaller) portion of the
     * input file. Only implemented in subclasses that support
     * editing.
     * 
     * @param outputFile
     * @param startFrame
     * @param numFrames
     * @throws IOException 
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames)
            throws IOException {
    }
    
    public void setUpdateFrameGain(Recorder.RecordMode mode, int newLen, int frameLen) {
        
    }
    
    public void liveupdateFrameGains(Recorder.RecordMode mode, int newLen) {
    	
    }
    
    public void endupdateFrameGains(Recorder.RecordMode mode, int newLen, int frameLen) {
    	
    }

    public int getLastFramepos() {
        return 0;
    }

    public int getupdateSamplesPerFrame() {
        return 0;
    }
    
    public void setmaxmOffset(int offset) {
        
    }

    public int getmaxmOffset() {
        return 0;
    }
    
    public void setmOffset(int offset) {
        
    }

    public int getmOffset() {
        return 0;
    }
    
    /**
     * Get the gain values for each frame in the file.
     * @return value array recording values of each frame
     */
    public int[] getFrameGains() {
        // Null, not an empty array, on the base class; callers must check.
        return null;
    }

    /**
     * Get the length of each frame in the file.
     * @return length array recording lengths of each frame 
     */
    public int[] getFrameLens() {
        return null;
    }
    
    /**
     * Get the offsets for each frame in the file.
     * @return offset array recording offsets of each frame
     */
    public long[] getFrameOffsets() {
        return null;
    }
    
    /**
     * Loads the total waveform.
     */
    public void loadTotalWaveform(int[] frames) {
    }
    
    public int[] getTotalWaveform() {
        return null;
    }
    
    /** Get the number of audio frames. **/
    public int getNumFrames() {
        // Zero defaults: an integer ratio taken from these on a base instance divides by zero.
        return 0;
    }
    
    /** Get the number of audio samples per audio frame. **/
    public int getSamplesPerFrame() {
        return 0;
    }
    
    public int getSamplesPerDisplayFrame() {
        return 0;
    }
    
    /** Get the number of audio samples per second. **/
    public int getSampleRate() {
        return 0;
    }
}
