/*
 * Drives MainRepository against the test BackendServer. Ad strategies for a scene are fetched and
 * stored as JSON in the strategy preferences, app config values end up in Constants, competitor
 * packages are returned, and stored push client ids are uploaded. Before each test, setUp starts
 * the server through NetTestSupport.agreedApp and makes a synchronous temp-login request carrying
 * the device's udi, so every test starts after that login has finished. Most calls finish later,
 * so their results are awaited with NetTestSupport.waitUntil.
 */
package com.google.wifi.repository

import backend.BackendServer
import com.google.gson.Gson
import com.lib.common.Kue
import configs.ApiEndpoints
import configs.Constants
import configs.NetTestSupport
import configs.cidPreferences
import configs.kueRequest
import configs.strategyPreferences
import data.AdStrategyEntity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainRepositoryTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = NetTestSupport.agreedApp()
        kueRequest(Kue.context).request {
            url = ApiEndpoints.tempLoginUrl
            synch = true
            data = mapOf("udi" to Constants.appSettings.udi)
        }
    }

    /**
     * Reads the scene's stored strategy back from preferences and parses it with Gson. It stays
     * null until the repository has written that scene.
     */
    private fun storedStrategy(scene: String) =
        strategyPreferences(Kue.appContext).getString(scene, null)?.let { Gson().fromJson(it, AdStrategyEntity::class.java) }

    @Test
    fun adStrategyOfASceneIsStoredAndALocalOneStandsInWhenTheServerHasNone() {
        // The second argument picks the tier. Tier 1 exists on the server, so the stored version
        // must equal the store's adStrategyVersion, with a single entry.
        MainRepository.getAdSceneStrategy("in_clean", 1)
        NetTestSupport.waitUntil { storedStrategy("in_clean") != null }
        val served = storedStrategy("in_clean")!!
        assertEquals(server.store.adStrategyVersion, served.version)
        assertEquals(listOf("in_sjss_video"), served.list.map { it.name })

        // the server has two tiers: a third request falls back to the local strategy
        MainRepository.getAdSceneStrategy("in_speed", 3)
        NetTestSupport.waitUntil { storedStrategy("in_speed") != null }
        val local = storedStrategy("in_speed")!!
        assertEquals("1.0.0", local.version)
        assertEquals(listOf("in_sjss_qp_video", "in_sjss_dialog1", "in_sjss_chaping"), local.list.map { it.name })
    }

    @Test
    fun appConfigCompetitorsAndPushIdsGoThroughTheServer() {
        // A delay other than the default lets the wait below tell the freshly fetched config from
        // an earlier value.
        server.store.splashDelayMs = 2500
        MainRepository.getAppDefaultConfig()
        NetTestSupport.waitUntil { Constants.kaipingDelay == 2500 }
        assertEquals(server.store.junkSizeText, Constants.laji)

        // postCompetitor hands its result back directly, so no wait is needed.
        val competitors = MainRepository.postCompetitor()!!
        assertEquals(server.store.competitorPackages, competitors["packages"])

        // Only this one push id is stored, and the wait passes once the server has it under the
        // device's udi.
        cidPreferences(Kue.appContext).edit().putString("OPPO_CID", "oppo-42").apply()
        MainRepository.uploadCID()
        NetTestSupport.waitUntil { server.pushClientIds[Constants.udi]?.get("oppo_cid") == "oppo-42" }
        // The other id was never stored, so it must reach the server empty or not at all; the
        // elvis turns a missing entry into empty.
        assertEquals("", server.pushClientIds[Constants.udi]?.get("getui_cid") ?: "")
    }
}
