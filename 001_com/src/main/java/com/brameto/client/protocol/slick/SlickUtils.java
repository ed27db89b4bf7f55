package com.brameto.client.protocol.slick;

import com.brameto.client.core.SCDriver;
import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.DiagRecord;
import com.brameto.client.protocol.EncodingType;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class
 */
public final class SlickUtils
{
   /**
    * Creates the DataWrappers that will be used for accessing the data inside the column container for the protocol.
    * @param numOfDataWrappers the number of data wrappers to return
    * @return The complete list of data wrapper objects for use in slick parsing/formatting.
    */
   public static List<DataWrapper> createDataWrappers(int numOfDataWrappers)
   {
       // Each wrapper is a new, separate instance, so a value set on one column never shows up in
       // another.
       List<DataWrapper> dataWrappers = new ArrayList<DataWrapper>(numOfDataWrappers);
       for (int i = 0; i < numOfDataWrappers; i++)
       {
           dataWrappers.add(new DataWrapper());
       }

       // The list is unmodifiable but its wrappers are not; callers overwrite their values row by
       // row.
       return Collections.unmodifiableList(dataWrappers);
   }

   /**
    * Based on the severity reported in the diag record, this returns the
    * appropriate DiagRecord object.
    * @return the DiagRecord, flagged as an error or a warning.
    */
   public static DiagRecord getDiagRecord(long dsiRow, int dsiCol,
       int severity, int error, String sqlState, String message) throws
       ErrorException
   {
       // Set this flag to indicate if this is an error or a warning.
       // Severity 69 ('E') is an error, 87 ('W') a warning.
       boolean isError = false;
       // Any severity other than 69 or 87 is rejected as an internal error instead of defaulting
       // to warning.
       if (69 == severity)
       {
           isError = true;
       }
       else if (87 != severity)
       {
           throw SCDriver.s_SCExceptionBuilder
           .createGeneralException(SCMessageKey.INTERNAL_ERROR.name());
       }

       return new DiagRecord(dsiRow, dsiCol, error, sqlState, message, isError);
   }

   /**
    * Every column gets the default encoding; column order follows the input list.
    */
   public static List<SCColumn> createSCColumns(List<TypeMetadata> tms)
   {
       List<SCColumn> sccs = new ArrayList<SCColumn>(tms.size());
       for (TypeMetadata tm : tms)
       {
           SCColumn scc = new SCColumn(tm);
           scc.setEncoding(EncodingType.getDefaultEncodingType());
           sccs.add(scc);
       }
       return sccs;
   }
}
