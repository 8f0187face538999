/*
 * Expects today's forecast line for PEK, and an empty string for XIY, an area with no weather
 * record.
 */
package com.jalrizo.pnr;

import static org.junit.Assert.assertEquals;

import com.jalrizo.RelayTestCase;

import org.junit.Test;

public class WFTest extends RelayTestCase {

  @Test
  public void getWFReadsTodaysForecastLine() throws Exception {
    assertEquals("晴 最高气温8度 最低气温-3度 北风3级", new WF().getWF("PEK", "agent"));
    assertEquals("", new WF().getWF("XIY", "agent"));
  }
}
