/*
 * Fabric entry point that exposes the mod id and a shared logger and only logs one message on
 * initialization.
 */
package com.ralvira.fightanalyser;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RalviRaFightAnalyser implements ModInitializer {
	public static final String MOD_ID = "ralvira-fightanalyser";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	@Override
	public void onInitialize() {
		LOGGER.info("Hello Fabric world!");
	}
}
