/*
 * Tests for ExptConfig: loading a tagged YAML file, building from name-value pairs, default
 * infectious nodes, the contact count and per-attack probability derived from the data file, and
 * the three ways the parameters are listed. The helpers write their files into a temporary
 * directory that each test's instance makes for itself.
 */
package com.github.peldevio.johnathansim

import java.nio.file.{Files, Path}
import org.junit.Assert._
import org.junit.Test

class ExptConfigTest {
  val dir: Path = Files.createTempDirectory("exptconfig")

  /**
   * Returns the written file's path as a string, ready to use as a config or data file path.
   */
  def write(name: String, text: String): String =
    Files.write(dir.resolve(name), text.getBytes("UTF-8")).toString

  // a header line and then `n` contacts
  def contacts(n: Int): String = write("contacts.csv", ("a,b" +: Seq.fill(n)("0,1")).mkString("\n"))

  @Test def loadsYamlFile(): Unit = {
    val data = contacts(1000)
    val e = ExptConfig(write("expt.yaml",
      s"""!!com.github.peldevio.johnathansim.ExptConfig
         |dataFilePath: $data
         |experimentPeriodInDays: 10
         |populationSize: 10
         |diseaseName: flu
         |diseaseR0: 2
         |infectiousPeriodInDays_min: 4.0
         |infectiousPeriodInDays_max: 6.0
         |samplingPeriodInMinutes: [1, 5]
         |seed: [3000000000, 7]
         |""".stripMargin))
    assertEquals(data, e.dataFilePath)
    assertEquals(10, e.experimentPeriodInDays)
    assertEquals("flu", e.diseaseName)
    assertEquals(2.0, e.diseaseR0, 0)
    assertArrayEquals(Array(1, 5), e.samplingPeriodInMinutes)
    // 3000000000 is beyond the Int range, so this checks that seeds are read as Long values.
    assertArrayEquals(Array(3000000000L, 7L), e.seed)
  }

  @Test def buildsFromKeyValuePairs(): Unit = {
    val e = ExptConfig(Seq("populationSize" -> 5, "samplingMethod" -> "random"))
    assertEquals(5, e.populationSize)
    assertEquals("random", e.samplingMethod)
    // An unknown key must fail with NoSuchFieldException rather than being ignored.
    try { ExptConfig(Seq("noSuchKey" -> 1)); fail() } catch { case _: NoSuchFieldException => }
  }

  @Test def initialInfectiousNodes(): Unit = {
    assertArrayEquals(Array(2, 3), new ExptConfig(populationSize = 5, _initialInfectiousNodeIdx = Array(2, 3)).initialInfectiousNodeIdx)
    // With no indices given, the default is every node from 0 up to populationSize minus one.
    assertArrayEquals(Array(0, 1, 2), ExptConfig(Seq("populationSize" -> 3)).initialInfectiousNodeIdx)
  }

  @Test def contactsAndProbabilityPerAttack(): Unit = {
    def config(r0: Double, min: Double, max: Double) = ExptConfig(Seq("dataFilePath" -> contacts(1000), "diseaseR0" -> r0,
      "infectiousPeriodInDays_min" -> min, "infectiousPeriodInDays_max" -> max,
      "populationSize" -> 10, "experimentPeriodInDays" -> 10))
    val e = config(2.0, 4.0, 6.0)
    assertEquals(1000, e.totalNumOfContacts)
    // 2 / (5 * 10) = 0.04, where 5 is the mean of the 4 and 6 day infectious period bounds.
    assertEquals(0.04, e.infectedProbabilityPerAttack, 0)
    // 1 / (3 * 10) = 0.0333… is rounded to 8 digits
    assertEquals(0.03333333, config(1.0, 2.0, 4.0).infectedProbabilityPerAttack, 0)
  }

  @Test def listsParameters(): Unit = {
    val e = ExptConfig(Seq("diseaseName" -> "flu", "populationSize" -> 2))
    val lines = e.toTable.split("\n").toSeq
    assertEquals(16, lines.size)
    // The table has one line per parameter and keeps them sorted by name.
    assertEquals(lines.sorted, lines)
    assertTrue(lines.contains("diseaseName: flu"))
    assertTrue(lines.contains("initialInfectiousNodeIdx: Array(0, 1)"))
    val text = ExptConfig().toString
    assertTrue(text.startsWith("Map(") && text.contains("seed -> Array()") && text.contains("dataFilePath -> \"\""))
    // The extractor gives a map from parameter names to their values.
    val ExptConfig(fields) = e
    assertEquals(16, fields.size)
    assertEquals(2, fields("populationSize"))
  }
}
