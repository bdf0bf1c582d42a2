/*
 * Declares the single hook for injecting fields into a ScrapingForegroundService.
 */
package com.obnelia.launcher.services;

public interface ScrapingForegroundService_GeneratedInjector {
  void injectScrapingForegroundService(ScrapingForegroundService scrapingForegroundService);
}
