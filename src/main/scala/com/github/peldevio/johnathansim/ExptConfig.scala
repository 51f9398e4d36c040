/*
 * Holds the parameters of a simulated contact-tracing experiment, filled either from a YAML file
 * or from name/value pairs. In both cases setFields writes each pair by reflection into the
 * constructor field of the same name, turning YAML lists into arrays. The derived values are lazy:
 * the contact count comes from the data file, and the infection probability per attack is built
 * from R0, the infectious period and contacts per day. Because a lazy value is fixed the first
 * time it is read, every field must be set before then. getFields reads values back through
 * ExptConfigI's declared methods, and this feeds toTable, toString and the extractor.
 */
package com.github.peldevio.johnathansim

import com.typesafe.scalalogging.Logger
import org.yaml.snakeyaml.Yaml
import collection.JavaConverters.{asScalaBufferConverter, mapAsScalaMapConverter}

class ExptConfig(var dataFilePath: String = "",
                 var experimentPeriodInDays: Int = 0,
                 var populationSize: Int = 0,
                 var dutyCycleLengthInMinutes: Double = 0.0,
                 var rssiThreshold: Int = 0,
                 var contagiousEventRatePerDay: Double = 0.0,
                 var diseaseName: String = "",
                 var diseaseR0: Double = 0.0,
                 var incubationPeriodInDays_min: Double = 0.0,
                 var incubationPeriodInDays_max: Double = 0.0,
                 var infectiousPeriodInDays_min: Double = 0.0,
                 var infectiousPeriodInDays_max: Double = 0.0,
                 var samplingPeriodInMinutes: Array[Int] = Array(),
                 var seed: Array[Long] = Array(),
                 var _initialInfectiousNodeIdx: Array[Int] = Array(),
                 var samplingMethod: String = "") extends ExptConfigI {

  val logger = Logger[ExptConfig]

  //when _initialInfectiousNodeIdx is empty, all the nodes will be initially infectious
  lazy val initialInfectiousNodeIdx = {
    if (_initialInfectiousNodeIdx.isEmpty)
      ((0 until populationSize) toArray)
    else
      _initialInfectiousNodeIdx
  }

  /**
   * Reads the whole data file and subtracts one from its line count, so a 101-line file gives 100
   * contacts.
   */
  lazy val totalNumOfContacts : Int = {
    val source = scala.io.Source.fromFile(dataFilePath)
    try source.getLines().size - 1 finally source.close()
  }

  private def calcInfectedProbabilityPerAttack(diseaseR0: Double, minInfectiousPeriodInDays: Double, maxInfectiousPeriodInDays: Double,
                                               totalNumOfContacts : Int, numOfParticipants: Int, experimentPeriodInDays: Int) : Double = {

    // Worked example: R0 2, infectious period 4 to 6 days, 1000 contacts, 10 participants and 10
    // days give an average of 5 days and 10 contacts per day, so the result is 2 / (5 * 10) =
    // 0.04.
    val averageInfectiousPeriodInDays = (minInfectiousPeriodInDays + maxInfectiousPeriodInDays) / 2
    // The division is done in Double, so zero participants or zero days gives Infinity or NaN
    // instead of throwing.
    val averageNumberOfContactsPerDay = (totalNumOfContacts.toDouble / numOfParticipants) / experimentPeriodInDays

    val infectedProbabilityPerAttack = diseaseR0 / (averageInfectiousPeriodInDays * averageNumberOfContactsPerDay)

    //rounding to 8 digits after the decimal point
    math.rint(infectedProbabilityPerAttack * 100000000) / 100000000
  }

  lazy val infectedProbabilityPerAttack = calcInfectedProbabilityPerAttack(diseaseR0,
                                                                           infectiousPeriodInDays_min, infectiousPeriodInDays_max,
                                                                           totalNumOfContacts,populationSize, experimentPeriodInDays)

  def this(kv: Iterable[Tuple2[String,Any]]) = {
    this()
    setFields(kv)
  }

  def this(filepath: String) {
    this()
    val yaml = new Yaml()

    //strip the first YAML tag, which is unnecessary for getting configurations
    val source = scala.io.Source.fromFile(filepath)
    // Because "." does not match a newline, this removes only the text from the first "!!" to the
    // end of that line.
    val input = try source.mkString.replaceFirst("!!.*","") finally source.close()
    logger.debug(s"READ ${filepath} as:\n${input}")

    // Convert the loaded Java map to a Scala map
    val kv = yaml.load(input).asInstanceOf[java.util.Map[String, AnyRef]].asScala
    setFields(kv)

    // These logs run after setFields, so the lazy values are computed from the loaded settings.
    logger.info(s"INFERRED #contacts in ${dataFilePath} = ${totalNumOfContacts}")
    logger.info(s"INFERRED infectedProbabilityPerAttack = ${infectedProbabilityPerAttack}")
    logger.info(s"parameter table:\n${toTable}")
  }

  private def setFields(kv: Iterable[Tuple2[String,Any]]) = {
    kv foreach { i => {
      logger.debug(s"kv = ${i}: ${i._2.getClass.getCanonicalName}")
      // Each key must match a constructor parameter name exactly; an unknown key makes
      // getDeclaredField throw NoSuchFieldException.
      val f = this.getClass.getDeclaredField(i._1)
      /*
       * SnakeYAML doesn't seem to be able to automatically convert a yaml array to scala Array, so manually converts here.
       * Remember to add a type here if you want to add another type array
       */
      val tpe = f.getType
      if (tpe == classOf[Array[Int]]) {
        f.set(this, i._2.asInstanceOf[java.util.ArrayList[Int]].asScala.toArray)
      } else if (tpe == classOf[Array[Long]]) {
        // Elements are read through Number so that YAML integers of any boxed width become Long.
        f.set(this, i._2.asInstanceOf[java.util.ArrayList[Number]].asScala.map{_.longValue}.toArray)
      } else {
        f.set(this, i._2)
      }
    }}

    logger.debug("setFields completed")
  }

  /**
   * Starts from an empty map and adds one entry per ExptConfigI method, calling each one with no
   * arguments.
   */
  def getFields : Map[String,Any] = {
    (Map[String,Any]() /: classOf[ExptConfigI].getDeclaredMethods) {
      (a, f) => a + (f.getName -> f.invoke(this))}
  }

  def toTable: String = {
    // Rows are sorted by parameter name, so the output order does not depend on reflection order.
    getFields.toSeq.sortBy(_._1).map { i =>
      s"${scala.runtime.ScalaRunTime.stringOf(i._1)}: ${scala.runtime.ScalaRunTime.stringOf(i._2)}" }.mkString("\n")
  }

  override def toString(): String = {
    scala.runtime.ScalaRunTime.stringOf(getFields)
  }
}

object ExptConfig {
  def apply() = new ExptConfig()
  def apply(kv: Iterable[Tuple2[String,Any]]) = new ExptConfig(kv)
  def apply(filepath: String) = new ExptConfig(filepath)

  /**
   * Always matches and returns the parameter map.
   */
  def unapply(e: ExptConfig): Option[Map[String,Any]]  = Some(e.getFields)
}
