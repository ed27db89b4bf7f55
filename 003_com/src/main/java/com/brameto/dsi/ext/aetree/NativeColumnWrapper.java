/*
 * Exposes a column's metadata, held by a native C/C++ object, through the IColumn interface, while
 * keeping only the native handle given to the constructor. Each public getter passes getObjRef()
 * to a matching private static native method. The integer codes for nullability, searchability and
 * updatability are turned into enum constants by switch statements. Type metadata is fetched once
 * and cached. Display size and definite writability are derived in Java from other getters.
 */
package com.brameto.dsi.ext.aetree;

import com.brameto.dsi.CppClassWrapper;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.Searchable;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.dsi.dataengine.utilities.Updatable;
import com.brameto.support.exceptions.ErrorException;

import java.security.InvalidParameterException;

/** Implementation of an IColumn wrapping support for classes native to the C/C++ library. */
public final class NativeColumnWrapper extends CppClassWrapper implements IColumn {

    /**
     * The natives take the handle explicitly, so each public getter is a thin pass-through; apart
     * from type metadata no result is cached, so every call goes into native code.
     */
    private static final native String getCatalogName( long objRef );

    /**
     * Empty body; calling it has no effect beyond making the JVM load and initialize this class.
     */
    public static void init() {
    }

    private static final native long getColumnSize( long objRef );

    @Override
    public long getDisplaySize() throws ErrorException {
        // Derived, not read from native code: the length comes from getColumnLength, which returns
        // the native column size, and the type comes from the cached metadata, with TypeUtilities
        // doing the computation.
        return TypeUtilities.getDisplaySize(getTypeMetadata(), getColumnLength());
    }

    private static final native String getLabel( long objRef );

    private static final native String getName( long objRef );

    private static final native int getNullable( long objRef );

    private static final native String getSchemaName( long objRef );

    private static final native int getSearchable( long objRef );

    private static final native String getTableName( long objRef );

    private static final native TypeMetadata getTypeMetadata( long objRef );

    private static final native int getUpdatable( long objRef );

    private static final native boolean isAutoUnique( long objRef );

    private static final native boolean isCaseSensitive( long objRef );

    private static final native boolean isUnnamed( long objRef );

    // Member variables.
    private TypeMetadata m_typeMetadata = null;

    public NativeColumnWrapper( long objRef ) {
        // The handle goes to the base class, whose getObjRef() hands it back for every native call
        // below.
        super(objRef);
    }

    @Override
    public String getCatalogName() {
        return getCatalogName(getObjRef());
    }

    @Override
    public long getColumnLength() {
        return getColumnSize(getObjRef());
    }

    @Override
    public String getLabel() {
        return getLabel(getObjRef());
    }

    @Override
    public String getName() {
        return getName(getObjRef());
    }

    @Override
    public Nullable getNullable() {
        int indicator = getNullable(getObjRef());
        // Native code must return 0, 1 or 2; for example, 1 maps to NULLABLE, and any other value
        // throws the unchecked InvalidParameterException.
        switch(indicator) {
        case 0:
            return Nullable.NO_NULLS;
        case 1:
            return Nullable.NULLABLE;
        case 2:
            return Nullable.UNKNOWN;
        default:
            throw new InvalidParameterException();
        }
    }

    @Override
    public String getSchemaName() {
        return getSchemaName(getObjRef());
    }

    @Override
    public Searchable getSearchable() {
        int indicator = getSearchable(getObjRef());
        // Same scheme with four codes, 0 through 3, where 3 maps to SEARCHABLE.
        switch(indicator) {
        case 0:
            return Searchable.PREDICATE_NONE;
        case 1:
            return Searchable.PREDICATE_CHAR;
        case 2:
            return Searchable.PREDICATE_BASIC;
        case 3:
            return Searchable.SEARCHABLE;
        default:
            throw new InvalidParameterException();
        }
    }

    @Override
    public String getTableName() {
        return getTableName(getObjRef());
    }

    @Override
    public TypeMetadata getTypeMetadata() {
        // Lazily cached: the first call stores the native result in m_typeMetadata and later calls
        // reuse it without a native call; the field is not synchronized, and the assert checks for
        // null only when assertions are enabled.
        if (null == m_typeMetadata) {
            m_typeMetadata = getTypeMetadata(getObjRef());
            assert null != m_typeMetadata;
        }
        return m_typeMetadata;
    }

    @Override
    public Updatable getUpdatable() {
        int indicator = getUpdatable(getObjRef());
        // 0 is READ_ONLY, 1 is WRITE and 2 is UNKNOWN; out-of-range codes throw as in getNullable.
        switch(indicator) {
        case 0:
            return Updatable.READ_ONLY;
        case 1:
            return Updatable.WRITE;
        case 2:
            return Updatable.UNKNOWN;
        default:
            throw new InvalidParameterException();
        }
    }

    @Override
    public boolean isAutoUnique() {
        return isAutoUnique(getObjRef());
    }

    @Override
    public boolean isCaseSensitive() {
        return isCaseSensitive(getObjRef());
    }

    @Override
    public boolean isDefinitelyWritable() {
        // True only for code 1; UNKNOWN (2) yields false, the same as READ_ONLY (0).
        return Updatable.WRITE == getUpdatable();
    }

    @Override
    public boolean isUnnamed() {
        return isUnnamed(getObjRef());
    }
}
