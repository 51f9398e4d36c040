package com.github.peldevio.johnathansim

/**
 * The parameters that an experiment runs on. ExptConfig.getFields lists them by invoking each of
 * these methods, so the trait holds abstract no-argument defs only.
 */
trait ExptConfigI {
  def dataFilePath: String
  def experimentPeriodInDays: Int
  def populationSize: Int
  def dutyCycleLengthInMinutes: Double
  def rssiThreshold: Int
  def contagiousEventRatePerDay: Double
  def diseaseName: String
  def diseaseR0: Double
  def incubationPeriodInDays_min: Double
  def incubationPeriodInDays_max: Double
  def infectiousPeriodInDays_min: Double
  def infectiousPeriodInDays_max: Double
  def samplingPeriodInMinutes: Array[Int]
  def seed: Array[Long]
  def initialInfectiousNodeIdx: Array[Int]
  def samplingMethod: String
}
