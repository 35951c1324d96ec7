/*
 * Wraps an ArchiveEngine in a session object whose setters and actions catch EngineException and
 * rethrow it as EngineRuntimeException. The session is also the engine's callback. The engine
 * receives this object when it is constructed and reports state, progress, messages, entries and
 * data back through the notify methods, which pass them on to the current listener. File entries
 * live in the engine's own list and are addressed by their position in it. The constructor applies
 * a fixed set of defaults while the engine's configuring flag is raised, and the other methods
 * then delegate to the engine or to one entry.
 */
package DalbeNia;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class ArchiveSession implements ArchiveCallback {

    /**
     * Owned by this session and created once in the constructor; every accessor below reads or
     * writes through it.
     */
    private ArchiveEngine engine = null;
    /**
     * A null value means notifications from the engine are dropped.
     */
    private ArchiveListener listener = null;

    /**
     * Builds a session without a listener; the engine's caller then becomes this session itself,
     * through the three-argument constructor.
     */
    public ArchiveSession() {
        this(null);
    }
    
    /**
     * Chains with a null caller, which the main constructor replaces with this session.
     */
    public ArchiveSession(ArchiveListener listener) {
        this(listener, null);
    }
        
    /**
     * Passing this as the callback lets the engine report back into notifyState and the other
     * notify methods. The defaults are: auto-commit off, blank author, subject and keywords,
     * compression and embedding on, and not ready.
     */
    public ArchiveSession(ArchiveListener listener, Object caller) {
        this.listener = listener;
        try {
            // Create the engine; the caller defaults to this writer
            engine = new ArchiveEngine( this, null == caller ? this : caller );
            // Set only while the defaults below are applied
            engine.configuring = true;
            engine.setAutoCommit( false );
            
            engine.setAuthor("");
            engine.setSubject("");
            engine.setKeywords("");
            engine.setCompressed(true);
            engine.setEmbedded(true);
            engine.setReady( false );
        } catch( EngineException e ) {
            // Errors while applying the defaults are ignored
        }
        // The flag is cleared after the try block, so it is reset even when a default setter
        // throws; in that case the defaults after the failing one are skipped silently.
        engine.configuring = false;
        
    }

    /**
     * Can be replaced at any time, because each notify method reads the field when it is called;
     * setting null stops forwarding from then on.
     */
    public void setListener(ArchiveListener value) {
        listener = value;
    }
    
    public String getAuthor() {
        return engine.getAuthor();
    }

    public void setAuthor( String text ) {
        try {
            engine.setAuthor(text);
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public String getSubject() {
        return engine.getSubject();
    }

    public void setSubject( String text ) {
        try {
            engine.setSubject(text);
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public String getKeywords() {
        return engine.getKeywords();
    }

    public void setKeywords( String text ) {
        try {
            engine.setKeywords(text);
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public void removeFile( int index ) {
        // Removes by position in the engine's list. An index outside the list fails in the list
        // itself, and that error is not wrapped.
        engine.getFiles().removeElementAt( index );
    }

    public void clearFiles() {
        engine.getFiles().clear();
    }

    public void addEmptyFile() {
        // Appends at the end, so the new entry's index equals the getFileCount() value from before
        // the call.
        engine.getFiles().add( new ArchiveEntry() );
    }

    public void addNamedFile( String filename ) {
        engine.getFiles().add( new ArchiveEntry( filename ) );
    }

    public void addFileWithContent( String filename, String text ) {
        engine.getFiles().add( new ArchiveEntry( filename, text ) );
    }

    public void addFileFromStream( String filename, InputStream stream ) {
        // The stream reference is handed to the entry, and ArchiveEntry decides when it is read.
        engine.getFiles().add( new ArchiveEntry( filename, stream ) );
    }

    public int getFileCount() {
        return engine.getFiles().size();
    }

    public long getFileLength( int index ) {
        // Each per-file getter casts the list element to ArchiveEntry and calls its getter,
        // without any exception wrapping.
        return ((ArchiveEntry) engine.getFiles().elementAt( index )).getLength();
    }

    public void setFileLength( int index, long length ) {
        // Per-file setters go through the entry, and an EngineException from it is wrapped the
        // same way as the engine's own.
        try {
            ((ArchiveEntry) engine.getFiles().elementAt( index )).setLength( length );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public String getFileName( int index ) {
        return ((ArchiveEntry) engine.getFiles().elementAt( index )).getName();
    }

    public void setFileName( int index, String filename ) {
        try {
            ((ArchiveEntry) engine.getFiles().elementAt( index )).setName( filename );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public long getFileTime( int index ) {
        return ((ArchiveEntry) engine.getFiles().elementAt( index )).getTime();
    }

    public String getFileComment( int index ) {
        return ((ArchiveEntry) engine.getFiles().elementAt( index )).getComment();
    }

    public void setFileComment( int index, String comment ) {
        try {
            ((ArchiveEntry) engine.getFiles().elementAt( index )).setComment( comment );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public long getFileChecksum( int index ) {
        return ((ArchiveEntry) engine.getFiles().elementAt( index )).getChecksum();
    }

    public String getFileType( int index ) {
        return ((ArchiveEntry) engine.getFiles().elementAt( index )).getType();
    }

    public void setFileType( int index, String mimetype ) {
        try {
            ((ArchiveEntry) engine.getFiles().elementAt( index )).setType( mimetype );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public byte[] getFileData( int index ) {
        return ((ArchiveEntry) engine.getFiles().elementAt( index )).getData();
    }

    /**
     * Gets the content of the specified file as a string decoded with the
     * engine's charset, or with the platform default when none is set.
     * @param index an <code>int</code> value.
     * @return a <code>String</code> value.
     */
    public String getFileDataAsString( int index ) {
        // Read before the try block so the UnsupportedEncodingException message below can name it.
        String charset = engine.getCharset();
        try {
            byte[] bytes = ((ArchiveEntry) engine.getFiles().elementAt( index )).getData();
            // An empty charset string selects the platform default; any other name, for example
            // UTF-8, is used to decode the bytes.
            return !"".equals( charset ) ? new String( bytes, charset ) : new String( bytes );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        } catch( UnsupportedEncodingException e ) {
            // An unknown charset name becomes an EngineException that carries the charset and the
            // JDK message, wrapped like the other failures.
            throw new EngineRuntimeException( new EngineException( "Cannot get Files_InputData as String using charset '" + charset + "'. " + e.getMessage() ) );
        }
    }

    public void setFileData( int index, byte[] data ) {
        try {
            ((ArchiveEntry) engine.getFiles().elementAt( index )).setData( data != null ? data.clone() : null );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public void setFileDataRange( int index, byte[] data, int offset, int length ) {
        try {
            ((ArchiveEntry) engine.getFiles().elementAt( index )).setData( ByteUtil.copyRange( data, offset, length ) );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    /**
     * Sets the <code>String</code> content for the specified file,
     * encoded with the platform default charset.
     * @param index an <code>int</code> value.
     * @param data a <code>String</code> value.
     */
    public void setFileDataFromString( int index, String data ) {
        try {
            ((ArchiveEntry) engine.getFiles().elementAt( index )).setData( data.getBytes() );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public String getFileLabel( int index ) {
        return ((ArchiveEntry) engine.getFiles().elementAt( index )).getLabel();
    }

    public void setFileLabel( int index, String label ) {
        try {
            ((ArchiveEntry) engine.getFiles().elementAt( index )).setLabel( label );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public String getFileDescription( int index ) {
        return ((ArchiveEntry) engine.getFiles().elementAt( index )).getDescription();
    }

    public void setFileDescription( int index, String summary ) {
        try {
            ((ArchiveEntry) engine.getFiles().elementAt( index )).setDescription( summary );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public boolean isCompressed() {
        return engine.isCompressed();
    }

    public void setCompressed( boolean value ) {
        try {
            engine.setCompressed(value);
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public boolean isEmbedded() {
        return engine.isEmbedded();
    }

    public void setEmbedded( boolean value ) {
        try {
            engine.setEmbedded(value);
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public void setData( byte[] data ) {
        try {
            // Same cloning rule as setFileData, applied to the engine's own data.
            engine.setData( data != null ? data.clone() : null );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public void setDataRange( byte[] data, int offset, int length ) {
        try {
            engine.setData( ByteUtil.copyRange( data, offset, length ) );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    /**
     * Sets a <code>String</code> content, encoded with the engine's charset.
     * @param data a <code>String</code> value.
     */
    public void setDataFromString( String data ) {
        try {
            // Encoded with the engine charset, matching how getFileDataAsString decodes, and not
            // with the platform default that setFileDataFromString uses.
            engine.setData( ByteUtil.getBytes( data, engine.getCharset() ) );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public boolean isReady() {
        return engine.isReady();
    }

    public void setReady( boolean value ) {
        try {
            engine.setReady( value );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public void reset() {
        try {
            engine.reset();
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public void putEntry( String key, String value ) {
        try {
            engine.putEntry( key, value );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public void flush() {
        try {
            engine.flush();
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public String getValueFor( String key ) {
        try {
            return engine.getValueFor( key );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public void setName( String value ) {
        try {
            engine.setName( value );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public void setTitle( String value ) {
        try {
            engine.setTitle(value);
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public void dispose() {
        try {
            engine.dispose();
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public void setPassword( String value ) {
        try {
            engine.setPassword(value);
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public void commit() {
        try {
            engine.commit();
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public void release() {
        try {
            engine.release();
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public void readFrom( InputStream in ) {
        try {
            engine.readFrom( in );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }
    
    public void writeTo( OutputStream out ) {
        try {
            engine.writeTo( out );
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    public void open() {
        try {
            if( null != engine ) {
                engine.open();
            }
        } catch( EngineException e ) {
            throw new EngineRuntimeException( e );
        }
    }

    // The callbacks below forward to the listener, if one is set.

    @Override
    public void notifyState( int state, boolean[] flags ) {
        if( null != listener ) {
            // The same flags array is handed on, so changes the listener makes to it are visible
            // through the engine's own reference.
            listener.onState( state, flags );
        }
    }
    
    @Override
    public void notifyProgress( int percent ) {
        if( null != listener ) {
            // The percent value is passed on unchanged; the session does no range checking.
            listener.onProgress( percent );
            
        }
    }

    @Override
    public void notifyMessage( String name, int index, int code, String msg, boolean[] flags ) {
        if( null != listener ) {
            // All five arguments reach the listener in the same order, and the flags array is
            // shared as in notifyState.
            listener.onMessage( name, index, code, msg, flags );
        }
    }

    @Override
    public void notifyEntries( String [] values, boolean[] flags ) {
        if( null != listener ) {
            // The values array is forwarded without copying.
            listener.onEntries( values, flags );
        }
    }

    @Override
    public void notifyData( byte[] data, String name, long time, int index ) {
        if( null != listener ) {
            // The data array is forwarded without copying, unlike setFileData, which clones what
            // it stores.
            listener.onData( data, name, time, index );
        }
    }
}
