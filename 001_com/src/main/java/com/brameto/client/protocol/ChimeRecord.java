package com.brameto.client.protocol;

import com.brameto.support.Pair;

import java.util.Map;

/**
 * Record representing a host and it's load.
 */
public class ChimeRecord
{
   /**
    * Key value for host information
    */
   public static final String CHIME_HOST = "h";
   /**
    * Key value for port information
    */
   public static final String CHIME_PORT = "p";
   /**
    * Key value for rank information
    */
   public static final String CHIME_RANK = "r";

   /**
    * Information about the host that is used to connect.
    */
   private final Pair<String, Integer> m_connectInfo;
   /**
    * the actual load value of this host.
    */
   private final double m_metric;
   
   /**
    * Constructor for a Chime Record
    * 
    * @param in_recordMap map containing the host meta data
    */
   public ChimeRecord(Map<String, String> in_recordMap) 
   {
      // A missing port or rank entry reaches parseInt or parseDouble as null and throws; a
      // non-numeric value throws NumberFormatException. The host entry may be null.
      this.m_connectInfo = new Pair<String, Integer>(in_recordMap.get(CHIME_HOST), Integer.parseInt(in_recordMap.get(CHIME_PORT)));
      // The rank is kept as a double, so values such as "0.75" are accepted.
      this.m_metric = Double.parseDouble(in_recordMap.get(CHIME_RANK));
   }
   
   /**
    * @return a Pair object containing host information element 1 is the host name element 2 is the port
    */
   public Pair<String,Integer> getConnectInfo()
   {
      return m_connectInfo;
   }
   
   /**
    * @return the metric for this record
    */
   public double getMetric()
   {
      return m_metric;
   }
}
