package configs

/**
 * mark holds the integer for each kind of start.
 */
enum class AliveType(val mark: Int){
    LAUNCH(0),//LAUNCH
    LAHUO(1)//拉活
}
