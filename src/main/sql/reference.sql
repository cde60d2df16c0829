-- The reference database (schema "main"): the tables and columns the app's SQL reads, with a few
-- sample rows each, and the list tables (t_*, tc_*) that the lists fill and the content providers
-- read. The build turns this file into res/raw/dbfileaa..dbfilead (scripts/make_databases.py).
-- Ids above 1000 belong to the user's own records in the user database.

CREATE TABLE meridian (_id INTEGER PRIMARY KEY, abbr_name TEXT, item_name TEXT);
INSERT INTO meridian VALUES
 (1,'LU','Lung'),(2,'LI','Large Intestine'),(3,'ST','Stomach'),(4,'SP','Spleen'),(5,'HT','Heart'),
 (6,'SI','Small Intestine'),(7,'BL','Bladder'),(8,'KI','Kidney'),(9,'PC','Pericardium'),
 (10,'SJ','San Jiao'),(11,'GB','Gall Bladder'),(12,'LV','Liver'),(13,'DU','Du Mai'),(14,'REN','Ren Mai');

CREATE TABLE mmcategory (_id INTEGER PRIMARY KEY, item_name TEXT);
INSERT INTO mmcategory VALUES (1,'Release the Exterior'),(2,'Clear Heat'),(3,'Tonify Qi');

CREATE TABLE materiamedica (_id INTEGER PRIMARY KEY, pinyin TEXT, english TEXT, botanical TEXT,
 mmcategory INTEGER, subcategory TEXT, taste TEXT, temp TEXT, meridians TEXT, functions TEXT,
 general_functions TEXT, indications TEXT, dosage TEXT, preparation TEXT, combinations TEXT,
 cautions TEXT, contraindication TEXT, toxicology TEXT, pharmacology TEXT, remarks TEXT,
 nccaom_req INTEGER NOT NULL DEFAULT 0, req_state_board INTEGER NOT NULL DEFAULT 0,
 useiPhone INTEGER NOT NULL DEFAULT 1);
INSERT INTO materiamedica (_id,pinyin,english,botanical,mmcategory,subcategory,taste,temp,meridians,functions,general_functions,indications,dosage,preparation,combinations,cautions,contraindication,toxicology,pharmacology,remarks,nccaom_req,req_state_board) VALUES
 (1,'Ma Huang','Ephedra stem','Herba Ephedrae',1,'Warm acrid herbs that release the exterior','Acrid, slightly bitter','Warm','Lung, Bladder','Induces sweating and releases the exterior; disperses Lung qi and calms wheezing; promotes urination','Releases the exterior','Wind-cold with chills, fever, no sweating; wheezing from cold; edema with exterior signs','2-9 g','Decoct first and skim the foam','With Gui Zhi to induce sweating; with Xing Ren for wheezing','Use with care in exterior deficiency with sweating','Hypertension, insomnia, spontaneous sweating','Large doses raise the heart rate','Sympathomimetic alkaloids','Honey-fried form is milder',1,1),
 (2,'Gui Zhi','Cinnamon twig','Ramulus Cinnamomi',1,'Warm acrid herbs that release the exterior','Acrid, sweet','Warm','Heart, Lung, Bladder','Releases the muscle layer; warms the channels; unblocks yang qi','Releases the exterior','Wind-cold with sweating; cold painful obstruction; palpitations from yang deficiency','3-9 g','Decoct','With Bai Shao to harmonise ying and wei','Heat signs','Warm febrile disease, bleeding from heat','None at the usual dose','Antipyretic, antibacterial','',1,1),
 (3,'Sheng Jiang','Fresh ginger','Rhizoma Zingiberis Recens',1,'Warm acrid herbs that release the exterior','Acrid','Slightly warm','Lung, Spleen, Stomach','Releases the exterior and disperses cold; warms the middle and stops vomiting; warms the Lung and stops cough','Releases the exterior','Mild wind-cold; nausea and vomiting from Stomach cold; cough with white sputum','3-9 g','Decoct, add near the end','With Da Zao to harmonise the middle','Yin deficiency heat','Heat from yin deficiency','None','Antiemetic','',0,1),
 (4,'Shi Gao','Gypsum','Gypsum Fibrosum',2,'Herbs that clear heat and drain fire','Sweet, acrid','Very cold','Lung, Stomach','Clears heat and drains fire; eliminates irritability and thirst','Clears heat','High fever, thirst and a flooding pulse at the qi level; Lung heat wheezing; Stomach fire toothache','15-60 g','Crush and decoct first','With Zhi Mu for qi level heat','Spleen and Stomach deficiency cold','Deficiency cold','None','Antipyretic','',1,1),
 (5,'Zhi Mu','Anemarrhena rhizome','Rhizoma Anemarrhenae',2,'Herbs that clear heat and drain fire','Bitter, sweet','Cold','Lung, Stomach, Kidney','Clears heat and drains fire; enriches yin and moistens dryness','Clears heat','Qi level heat with thirst; dry cough from Lung heat; steaming bone disorder','6-12 g','Decoct','With Huang Bai for deficiency fire','Loose stools','Spleen deficiency with diarrhoea','None','Antipyretic, hypoglycaemic','',1,0),
 (6,'Huang Lian','Coptis rhizome','Rhizoma Coptidis',2,'Herbs that clear heat and dry dampness','Bitter','Cold','Heart, Liver, Stomach, Large Intestine','Clears heat and dries dampness; drains fire and resolves toxicity','Clears heat','Damp-heat diarrhoea; high fever with irritability; sores and carbuncles','2-9 g','Decoct','With Mu Xiang for damp-heat dysentery','Very bitter and cold; long use harms the Stomach','Spleen and Stomach deficiency cold','None at the usual dose','Berberine, antibacterial','',1,1),
 (7,'Ren Shen','Ginseng root','Radix Ginseng',3,'Herbs that tonify qi','Sweet, slightly bitter','Slightly warm','Spleen, Lung, Heart','Powerfully tonifies the source qi; tonifies Spleen and Lung; generates fluids; calms the spirit','Tonifies qi','Collapse of qi; fatigue and poor appetite; shortness of breath; palpitations and insomnia','3-9 g','Decoct separately','With Fu Zi for collapse of yang','Excess heat','Excess patterns, heat from yin deficiency','Overuse may cause insomnia','Adaptogenic','Counteracted by Li Lu',1,1),
 (8,'Huang Qi','Astragalus root','Radix Astragali',3,'Herbs that tonify qi','Sweet','Slightly warm','Spleen, Lung','Tonifies qi and raises yang; secures the exterior; promotes discharge of pus; promotes urination','Tonifies qi','Spleen qi deficiency with prolapse; spontaneous sweating; chronic sores; edema','9-30 g','Decoct','With Dang Gui to generate blood','Exterior excess','Exterior excess, stagnation','None','Immune modulating','',1,1),
 (9,'Gan Cao','Licorice root','Radix Glycyrrhizae',3,'Herbs that tonify qi','Sweet','Neutral','Heart, Lung, Spleen, Stomach','Tonifies the Spleen and augments qi; moistens the Lung; relieves spasms and pain; moderates and harmonises other herbs','Tonifies qi','Spleen deficiency fatigue; cough; abdominal spasms; sore throat','2-9 g','Decoct','Harmonises most formulas','Long use may cause edema','Dampness with fullness, edema','Pseudoaldosteronism at high doses','Anti-inflammatory','Incompatible with Gan Sui, Da Ji, Yuan Hua, Hai Zao',1,1);

CREATE TABLE altherbname (name TEXT, altname TEXT);
INSERT INTO altherbname VALUES ('Zhi Gan Cao','Gan Cao'),('Hong Shen','Ren Shen'),('Zhi Huang Qi','Huang Qi'),('Mi Zhi Ma Huang','Ma Huang');

CREATE TABLE pharmacology (_id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO pharmacology VALUES (1,'Antipyretic'),(2,'Antibacterial'),(3,'Anti-inflammatory'),(4,'Adaptogenic');

CREATE TABLE herb_interaction (herb TEXT, drug TEXT, type TEXT, action TEXT, interaction TEXT);
INSERT INTO herb_interaction VALUES
 ('gan cao','Diuretics','Herb-To-Drug Interaction','Potassium loss','Licorice may add to the potassium loss of thiazide and loop diuretics.'),
 ('ma huang','Beta blockers','Herb-To-Drug Interaction','Blood pressure','Ephedra may oppose the effect of antihypertensive drugs.'),
 ('ren shen','li lu','Herb-To-Herb Interaction','is incompatible with','Ginseng is traditionally not combined with Li Lu.'),
 ('gan cao','gan sui','Herb-To-Herb Interaction','is incompatible with','Licorice is traditionally not combined with Gan Sui.');

CREATE TABLE majorfcategory (_id INTEGER PRIMARY KEY, item_name TEXT);
INSERT INTO majorfcategory VALUES (1,'Formulas that Release the Exterior'),(2,'Formulas that Clear Heat'),(3,'Formulas that Tonify');

CREATE TABLE fcategory (_id INTEGER PRIMARY KEY, item_name TEXT);
INSERT INTO fcategory VALUES (1,'Warm acrid formulas that release the exterior'),(2,'Formulas that clear heat from the qi level'),(3,'Formulas that tonify qi');

CREATE TABLE origin (_id INTEGER PRIMARY KEY, oid INTEGER, name TEXT, primary_source TEXT, date_dynasty TEXT);
INSERT INTO origin VALUES (1,1,'Zhang Zhong-Jing','Discussion of Cold Damage (Shang Han Lun)','c. 220, Han'),
 (2,2,'Imperial Medical Bureau','Imperial Grace Formulary of the Tai Ping Era','1107, Song'),
 (3,3,'Li Dong-Yuan','Treatise on the Spleen and Stomach (Pi Wei Lun)','1249, Jin'),
 (4,4,'Wang Tao','Arcane Essentials from the Imperial Library','752, Tang');

CREATE TABLE otonemarks (id INTEGER PRIMARY KEY, oid INTEGER, pauthor TEXT, ptitle TEXT);
INSERT INTO otonemarks VALUES (1,1,'Zhāng Zhòng-Jǐng','Shāng Hán Lùn'),(2,2,'Tài Píng Huì Mín Jú','Tài Píng Huì Mín Hé Jì Jú Fāng'),
 (3,3,'Lǐ Dōng-Yuán','Pí Wèi Lùn'),(4,4,'Wáng Tāo','Wài Tái Mì Yào');

CREATE TABLE formulas (_id INTEGER PRIMARY KEY, pinyin TEXT, english TEXT, fcategory INTEGER,
 majorcategory INTEGER, origin_id INTEGER, ingredients TEXT, herb_breakdown TEXT, functions TEXT,
 txprin TEXT, symptoms TEXT, chiefcomplaint TEXT, diagnosis TEXT, syndromedx TEXT, tongue TEXT,
 pulse TEXT, modification TEXT, contraindication TEXT, western_use TEXT, notes TEXT,
 nccaom_req INTEGER NOT NULL DEFAULT 0, req_state_board INTEGER NOT NULL DEFAULT 0,
 useiPhone INTEGER NOT NULL DEFAULT 1);
INSERT INTO formulas (_id,pinyin,english,fcategory,majorcategory,origin_id,ingredients,herb_breakdown,functions,txprin,symptoms,chiefcomplaint,diagnosis,syndromedx,tongue,pulse,modification,contraindication,western_use,notes,nccaom_req,req_state_board) VALUES
 (1,'Ma Huang Tang','Ephedra Decoction',1,1,1,'1) : Ma Huang (9g)
2) : Gui Zhi (6g)
3) : Xing Ren (9g)
4) : Zhi Gan Cao (3g)','Chief: Ma Huang; Deputy: Gui Zhi; Assistant: Xing Ren; Envoy: Gan Cao','Induces sweating, releases the exterior, disperses Lung qi and calms wheezing','Release the exterior with warm acrid herbs','Chills with fever, no sweating, headache, body aches, wheezing','Chills and fever without sweating','Exterior excess wind-cold','Taiyang stage cold damage','Thin white coat','Floating, tight','Add Yi Yi Ren for damp painful obstruction','Exterior deficiency with sweating','Common cold, influenza, bronchial asthma','A strong diaphoretic: stop once sweating begins',1,1),
 (2,'Gui Zhi Tang','Cinnamon Twig Decoction',1,1,1,'1) : Gui Zhi (9g)
2) : Bai Shao (9g)
3) : Sheng Jiang (9g)
4) : Da Zao (4 pieces)
5) : Zhi Gan Cao (6g)','Chief: Gui Zhi; Deputy: Bai Shao','Releases the muscle layer and harmonises ying and wei','Harmonise the nutritive and protective levels','Fever and chills not relieved by sweating, aversion to wind, dry heaves','Aversion to wind with sweating','Exterior deficiency wind-cold','Taiyang wind strike','Thin white moist coat','Floating, moderate','Add Ge Gen for a stiff neck','Exterior excess without sweating','Common cold, postpartum fever','Follow with warm rice porridge',1,1),
 (3,'Xiao Qing Long Tang','Minor Bluegreen Dragon Decoction',1,1,1,'1) : Ma Huang (9g)
2) : Gui Zhi (9g)
3) : Gan Jiang (6g)
4) : Xi Xin (3g)
5) : Wu Wei Zi (6g)
6) : Bai Shao (9g)
7) : Ban Xia (9g)
8) : Zhi Gan Cao (6g)','Chief: Ma Huang, Gui Zhi','Releases the exterior and warms the Lung to transform congested fluids','Release the exterior, transform cold phlegm','Chills and fever, cough with copious thin white sputum, wheezing','Wheezing with watery sputum','Exterior cold with interior congested fluids','Cold fluids in the Lung','Moist white coat','Floating','Remove Ma Huang when there is no exterior pattern','Yin deficiency cough','Bronchitis, asthma, allergic rhinitis','',1,0),
 (4,'Bai Hu Tang','White Tiger Decoction',2,2,1,'1) : Shi Gao (30g)
2) : Zhi Mu (9g)
3) : Zhi Gan Cao (3g)
4) : Jing Mi (9g)','Chief: Shi Gao; Deputy: Zhi Mu','Clears heat from the qi level and generates fluids','Clear qi level heat','High fever, profuse sweating, great thirst, aversion to heat','High fever with thirst','Yangming channel heat','Qi level heat','Yellow dry coat','Flooding, forceful','Add Ren Shen for qi and fluid injury','Fever from blood deficiency','Influenza, pneumonia, heat stroke','The four greats: fever, sweating, thirst, flooding pulse',1,1),
 (5,'Huang Lian Jie Du Tang','Coptis Decoction to Relieve Toxicity',2,2,4,'1) : Huang Lian (9g)
2) : Huang Qin (6g)
3) : Huang Bai (6g)
4) : Zhi Zi (9g)','Chief: Huang Lian','Drains fire and resolves toxicity','Drain fire from the three burners','High fever, irritability, dry mouth, insomnia, skin sores','Fire toxin with irritability','Excess fire in the three burners','Fire toxin','Red with yellow coat','Rapid, forceful','Add Da Huang for constipation','Yin deficiency, Spleen deficiency','Septicaemia, dysentery, skin infections','Very bitter and cold: short courses only',0,1),
 (6,'Zhu Ye Shi Gao Tang','Lophatherus and Gypsum Decoction',2,2,1,'1) : Dan Zhu Ye (6g)
2) : Shi Gao (30g)
3) : Ban Xia (9g)
4) : Mai Men Dong (15g)
5) : Ren Shen (6g)
6) : Gan Cao (3g)
7) : Jing Mi (9g)','Chief: Dan Zhu Ye, Shi Gao','Clears heat, generates fluids, augments qi and harmonises the Stomach','Clear lingering heat, augment qi and yin','Lingering fever after a febrile illness, thirst, nausea, restlessness','Lingering heat with thirst','Qi and yin injury with lingering heat','Residual qi level heat','Red with little coat','Deficient, rapid','','Damp-phlegm','Late stage of febrile diseases','',0,0),
 (7,'Si Jun Zi Tang','Four Gentlemen Decoction',3,3,2,'1) : Ren Shen (9g)
2) : Bai Zhu (9g)
3) : Fu Ling (9g)
4) : Zhi Gan Cao (6g)','Chief: Ren Shen; Deputy: Bai Zhu','Tonifies qi and strengthens the Spleen','Tonify Spleen qi','Pale complexion, weak voice, poor appetite, loose stools','Fatigue with poor appetite','Spleen and Stomach qi deficiency','Spleen qi deficiency','Pale','Weak','Add Chen Pi for qi stagnation (Yi Gong San)','High fever, yin deficiency','Chronic gastritis, fatigue','The base of qi tonifying formulas',1,1),
 (8,'Bu Zhong Yi Qi Tang','Tonify the Middle and Augment the Qi Decoction',3,3,3,'1) : Huang Qi (15g)
2) : Ren Shen (9g)
3) : Bai Zhu (9g)
4) : Zhi Gan Cao (6g)
5) : Dang Gui (6g)
6) : Chen Pi (6g)
7) : Sheng Ma (3g)
8) : Chai Hu (3g)','Chief: Huang Qi','Tonifies the middle, augments qi and raises sunken yang','Raise the yang, tonify the middle','Fatigue, shortness of breath, prolapse, chronic low fever','Fatigue with prolapse','Sunken Spleen qi','Spleen qi sinking','Pale','Weak, large, forceless','Add Zhi Ke for prolapse','Yin deficiency heat','Organ prolapse, chronic fatigue','',1,1),
 (9,'Shen Ling Bai Zhu San','Ginseng, Poria and White Atractylodes Powder',3,3,2,'1) : Ren Shen (9g)
2) : Bai Zhu (9g)
3) : Fu Ling (9g)
4) : Shan Yao (9g)
5) : Bai Bian Dou (9g)
6) : Lian Zi (6g)
7) : Yi Yi Ren (9g)
8) : Sha Ren (6g)
9) : Jie Geng (6g)
10) : Zhi Gan Cao (6g)','Chief: Ren Shen, Bai Zhu, Fu Ling','Augments qi, strengthens the Spleen, leaches out dampness','Tonify the Spleen, resolve dampness','Loose stools, poor appetite, fatigue, weight loss','Chronic loose stools','Spleen deficiency with dampness','Spleen qi deficiency with dampness','Pale with white greasy coat','Soggy, slow','','Yin deficiency','Chronic diarrhoea, malabsorption','',0,1);

CREATE TABLE tonemarks (fid INTEGER, ftonemarks TEXT, fscc TEXT, ftcc TEXT, mid INTEGER,
 mpinyin TEXT, mtonemarks TEXT, mscc TEXT, mtcc TEXT, pdid INTEGER, pdtonemarks TEXT, pdscc TEXT,
 pdtcc TEXT, pid INTEGER, ptonemarks TEXT, pscc TEXT, ptcc TEXT, pkc TEXT, tid INTEGER,
 ttonemarks TEXT, tscc TEXT, ttcc TEXT);
INSERT INTO tonemarks VALUES
 (1,'Má Huáng Tāng','麻黄汤','麻黃湯',1,'Ma Huang','Má Huáng','麻黄','麻黃',1,'Fú Mài','浮脉','浮脈',1,'Zhōng Fǔ','中府','中府','중부',1,'Fù Kē','妇科','婦科'),
 (2,'Guì Zhī Tāng','桂枝汤','桂枝湯',2,'Gui Zhi','Guì Zhī','桂枝','桂枝',2,'Chén Mài','沉脉','沈脈',2,'Chǐ Zé','尺泽','尺澤','척택',2,'Líng Gǔ','灵骨','靈骨'),
 (3,'Xiǎo Qīng Lóng Tāng','小青龙汤','小青龍湯',3,'Sheng Jiang','Shēng Jiāng','生姜','生薑',3,'Chí Mài','迟脉','遲脈',3,'Liè Quē','列缺','列缺','열결',3,'Dà Bái','大白','大白'),
 (4,'Bái Hǔ Tāng','白虎汤','白虎湯',4,'Shi Gao','Shí Gāo','石膏','石膏',4,'Shuò Mài','数脉','數脈',4,'Hé Gǔ','合谷','合谷','합곡',4,'Shèn Guān','肾关','腎關'),
 (5,'Huáng Lián Jiě Dú Tāng','黄连解毒汤','黃連解毒湯',5,'Zhi Mu','Zhī Mǔ','知母','知母',5,'Xián Mài','弦脉','弦脈',5,'Qū Chí','曲池','曲池','곡지',5,'','',''),
 (6,'Zhú Yè Shí Gāo Tāng','竹叶石膏汤','竹葉石膏湯',6,'Huang Lian','Huáng Lián','黄连','黃連',6,'Huá Mài','滑脉','滑脈',6,'Zú Sān Lǐ','足三里','足三里','족삼리',6,'','',''),
 (7,'Sì Jūn Zǐ Tāng','四君子汤','四君子湯',7,'Ren Shen','Rén Shēn','人参','人參',7,'','','',7,'Tiān Shū','天枢','天樞','천추',7,'','',''),
 (8,'Bǔ Zhōng Yì Qì Tāng','补中益气汤','補中益氣湯',8,'Huang Qi','Huáng Qí','黄芪','黃芪',8,'','','',8,'Sān Yīn Jiāo','三阴交','三陰交','삼음교',8,'','',''),
 (9,'Shēn Líng Bái Zhú Sǎn','参苓白术散','參苓白朮散',9,'Gan Cao','Gān Cǎo','甘草','甘草',9,'','','',9,'Tài Chōng','太冲','太衝','태충',9,'','','');

CREATE TABLE pointslocation (_id INTEGER PRIMARY KEY, name TEXT, pointnum INTEGER,
 meridian INTEGER, englishname TEXT, common_name TEXT, location TEXT, indication TEXT, func TEXT,
 needling_method TEXT, needlingcombo TEXT, contraindication TEXT, localapp TEXT, meridianlink TEXT,
 pointlink TEXT, misc TEXT, commentary TEXT, dmlocation TEXT, attributes TEXT, attribute2 TEXT,
 attribute3 TEXT, attribute4 TEXT, attribute5 TEXT, attribute6 TEXT,
 nccaom_req INTEGER NOT NULL DEFAULT 1, req_state_board INTEGER NOT NULL DEFAULT 1,
 image TEXT, shape INTEGER, y1 INTEGER, x1 INTEGER, y2 INTEGER, x2 INTEGER, y3 INTEGER, x3 INTEGER,
 y4 INTEGER, x4 INTEGER, y5 INTEGER, x5 INTEGER, red INTEGER, green INTEGER, blue INTEGER,
 placement INTEGER, label_y INTEGER, label_x INTEGER, ruler_start_y INTEGER, ruler_start_x INTEGER,
 ruler_end_x INTEGER, ruler_end_y INTEGER, tick_count INTEGER, major_tick_count INTEGER,
 meridian_points TEXT);
INSERT INTO pointslocation (_id,name,pointnum,meridian,englishname,common_name,location,indication,func,needling_method,needlingcombo,contraindication,localapp,meridianlink,pointlink,misc,commentary,dmlocation,attributes) VALUES
 (1,'Zhongfu',1,1,'Central Treasury','LU-1','On the chest, 6 cun lateral to the midline, in the first intercostal space','Cough, wheezing, fullness of the chest, shoulder and back pain','Disperses and descends Lung qi; clears heat from the Lung','Oblique insertion laterally 0.5-0.8 cun','With BL-13 for cough','Do not needle deeply or medially: risk of pneumothorax','Chest','Lung','LU-2','','Front mu point of the Lung','Below the lateral clavicle, in the first intercostal space','Front Mu point of the Lung; meeting point of the Lung and Spleen channels'),
 (2,'Chize',5,1,'Cubit Marsh','LU-5','In the cubital crease, on the radial side of the biceps tendon','Cough with fever, sore throat, elbow pain, acute vomiting and diarrhoea','Clears heat from the Lung and descends Lung qi; relaxes the sinews','Perpendicular insertion 0.5-1 cun','With LU-10 for sore throat','','Elbow','Lung','LU-6','','He-sea and water point','Radial side of the biceps tendon at the elbow crease','He-sea point; water point'),
 (3,'Lieque',7,1,'Broken Sequence','LU-7','1.5 cun above the wrist crease, in the groove above the radial styloid','Headache, stiff neck, cough, sore throat, facial paralysis','Releases the exterior; descends Lung qi; opens the Ren Mai','Oblique insertion proximally 0.3-0.5 cun','With LI-4 for wind-cold headache','','Wrist','Lung, Large Intestine','LI-4','Command point of the head and nape','Luo-connecting point','Above the radial styloid process','Luo-connecting point; confluent point of the Ren Mai'),
 (4,'Hegu',4,2,'Joining Valley','LI-4','On the back of the hand, between the first and second metacarpals, at the midpoint of the second metacarpal','Headache, toothache, facial pain, fever without sweating, amenorrhoea','Expels wind and releases the exterior; stops pain; regulates the face','Perpendicular insertion 0.5-1 cun','With LV-3 (four gates) to calm and move qi','Contraindicated in pregnancy','Hand','Large Intestine','LU-7','Command point of the face and mouth','Yuan-source point','On the radial side of the second metacarpal','Yuan-source point'),
 (5,'Quchi',11,2,'Pool at the Crook','LI-11','At the lateral end of the cubital crease with the elbow flexed','Fever, sore throat, itching skin, hypertension, elbow pain','Clears heat; cools the blood; expels wind; resolves dampness','Perpendicular insertion 1-1.5 cun','With SP-10 for itching','','Elbow','Large Intestine','LI-10','','He-sea and earth point','Midway between LU-5 and the lateral epicondyle','He-sea point; earth point'),
 (6,'Zusanli',36,3,'Leg Three Miles','ST-36','3 cun below ST-35, one finger breadth lateral to the anterior crest of the tibia','Stomach pain, vomiting, diarrhoea, fatigue, knee pain','Tonifies qi and blood; harmonises the Stomach; strengthens the Spleen','Perpendicular insertion 1-1.5 cun','With SP-6 to tonify qi and blood','','Leg','Stomach','SP-6','Command point of the abdomen','He-sea and earth point','Below the knee, lateral to the tibia','He-sea point; earth point; lower he-sea point of the Stomach'),
 (7,'Tianshu',25,3,'Heavenly Pivot','ST-25','2 cun lateral to the umbilicus','Diarrhoea, constipation, abdominal pain, irregular menstruation','Regulates the intestines; regulates qi and blood','Perpendicular insertion 1-1.5 cun','With ST-37 for diarrhoea','Caution in pregnancy','Abdomen','Stomach','ST-37','','Front mu point of the Large Intestine','Lateral to the umbilicus','Front Mu point of the Large Intestine'),
 (8,'Sanyinjiao',6,4,'Three Yin Intersection','SP-6','3 cun above the medial malleolus, behind the medial border of the tibia','Irregular menstruation, insomnia, diarrhoea, edema, difficult labour','Strengthens the Spleen; nourishes blood and yin; calms the spirit','Perpendicular insertion 1-1.5 cun','With ST-36 to tonify','Contraindicated in pregnancy','Leg','Spleen, Liver, Kidney','ST-36','','Meeting point of the three leg yin channels','Posterior to the medial border of the tibia','Meeting point of the Spleen, Liver and Kidney channels'),
 (9,'Taichong',3,12,'Great Rushing','LV-3','On the dorsum of the foot, in the depression distal to the junction of the first and second metatarsals','Headache, dizziness, irritability, red eyes, menstrual pain','Spreads Liver qi; subdues Liver yang; calms the spirit','Perpendicular insertion 0.5-1 cun','With LI-4 (four gates)','','Foot','Liver','LI-4','','Yuan-source point','Between the first and second metatarsals','Shu-stream point; yuan-source point; earth point');

UPDATE pointslocation SET image='arm_front', shape=0, y1=120, x1=80, red=1, green=0, blue=0, placement=0, label_y=110, label_x=90 WHERE _id IN (1,2,3);
UPDATE pointslocation SET image='hand_back', shape=0, y1=60, x1=40, red=1, green=0, blue=0, placement=1, label_y=55, label_x=52 WHERE _id IN (4,5);
UPDATE pointslocation SET image='leg_front', shape=0, y1=140, x1=70, red=0, green=0, blue=1, placement=0, label_y=130, label_x=80, ruler_start_y=100, ruler_start_x=60, ruler_end_x=60, ruler_end_y=160, tick_count=3, major_tick_count=1 WHERE _id IN (6,7,8,9);

CREATE TABLE mastertung (_id INTEGER PRIMARY KEY, name TEXT, english_name TEXT, point_number TEXT,
 number TEXT, group_number TEXT, location TEXT, anatomy TEXT, description TEXT, importance TEXT,
 preparation TEXT, proc TEXT, note TEXT, points TEXT, image TEXT, shape INTEGER, shape_length INTEGER,
 shape_orientation INTEGER, y1 INTEGER, x1 INTEGER, y2 INTEGER, x2 INTEGER, y3 INTEGER, x3 INTEGER,
 y4 INTEGER, x4 INTEGER, y5 INTEGER, x5 INTEGER, red INTEGER, green INTEGER, blue INTEGER,
 placement INTEGER, label_y INTEGER, label_x INTEGER, ruler_start_y INTEGER, ruler_start_x INTEGER,
 ruler_end_x INTEGER, ruler_end_y INTEGER, tick_count INTEGER, major_tick_count INTEGER);
INSERT INTO mastertung (_id,name,english_name,point_number,number,group_number,location,anatomy,description,importance,preparation,proc,note,points) VALUES
 (1,'Fu Ke','Gynaecology','11.24','11.24','11','On the dorsal side of the proximal phalanx of the thumb, 1/3 and 2/3 of the way from the ulnar border','Thumb, proximal phalanx','Two points used together','Main point for menstrual and gynaecological disorders','Needle 0.2-0.3 fen','Insert obliquely against the bone','Used with Huan Chao','Fu Ke 1, Fu Ke 2'),
 (2,'Ling Gu','Spirit Bone','22.05','22.05','22','On the dorsum of the hand, in the depression at the junction of the first and second metacarpals','Hand, first web','Paired with Da Bai','Pain anywhere, hemiplegia, sciatica','Needle 1-2 cun','Perpendicular insertion','Contraindicated in pregnancy','Ling Gu'),
 (3,'Da Bai','Big White','22.04','22.04','22','On the dorsum of the hand, between the first and second metacarpals, at the level of LI-3','Hand, first web','Paired with Ling Gu','Fever, headache, sciatica','Needle 0.3-0.5 cun','Perpendicular insertion','Contraindicated in pregnancy','Da Bai'),
 (4,'Shen Guan','Kidney Gate','77.18','77.18','77','On the medial side of the leg, 1.5 cun below the medial knee, behind the tibia','Lower leg, medial','Strengthens the Kidneys','Kidney deficiency, frequent urination, shoulder pain','Needle 0.5-1 cun','Perpendicular insertion','','Shen Guan');

UPDATE mastertung SET image='tung_hand', shape=1, shape_length=10, shape_orientation=0, y1=80, x1=60, red=1, green=0, blue=0, placement=0, label_y=70, label_x=72 WHERE _id IN (1,2,3);
UPDATE mastertung SET image='tung_leg', shape=1, shape_length=10, shape_orientation=90, y1=150, x1=50, red=0, green=0, blue=1, placement=1, label_y=140, label_x=62 WHERE _id=4;

CREATE TABLE auricular (_id INTEGER PRIMARY KEY, point TEXT, pointcat TEXT, location TEXT,
 indication TEXT, notes TEXT, depth TEXT, nada INTEGER NOT NULL DEFAULT 0,
 battlefield INTEGER NOT NULL DEFAULT 0, acacd INTEGER NOT NULL DEFAULT 0,
 stopsmoking INTEGER NOT NULL DEFAULT 0, weightloss INTEGER NOT NULL DEFAULT 0,
 screenrow INTEGER, screencolumn INTEGER, label TEXT, lblRow INTEGER, lblCol INTEGER,
 blocksz INTEGER, blockdir INTEGER, red INTEGER, green INTEGER, blue INTEGER,
 row1 INTEGER, col1 INTEGER, row2 INTEGER, col2 INTEGER, row3 INTEGER, col3 INTEGER,
 row4 INTEGER, col4 INTEGER, row5 INTEGER, col5 INTEGER);
INSERT INTO auricular (_id,point,pointcat,location,indication,notes,depth,nada,battlefield,acacd,stopsmoking,weightloss,screenrow,screencolumn,label,lblRow,lblCol,blocksz,blockdir,red,green,blue,row1,col1) VALUES
 (1,'Shen Men','Triangular Fossa','At the apex of the triangular fossa, near the bifurcation of the antihelix crura','Insomnia, anxiety, pain, addiction','Calms the mind; the most used auricular point','Superficial',1,1,1,1,1,120,210,'SM',118,222,6,0,255,0,0,120,210),
 (2,'Sympathetic','Antihelix','At the end of the inferior antihelix crus, under the helix','Visceral pain, palpitations, sweating','Balances the autonomic nervous system','Superficial',1,0,1,1,0,150,200,'SY',148,212,6,0,0,128,255,150,200),
 (3,'Kidney','Concha','In the superior concha, below the bifurcation of the antihelix','Low back pain, tinnitus, enuresis, fatigue','Strengthens the Kidneys','Superficial',1,0,1,0,0,170,180,'KI',168,192,6,0,0,0,255,170,180),
 (4,'Liver','Concha','In the posterior superior concha, behind the Stomach point','Irritability, eye disorders, hypochondriac pain','Spreads Liver qi','Superficial',1,0,1,0,1,190,170,'LR',188,182,6,0,0,160,0,190,170),
 (5,'Lung','Concha','Around the centre of the inferior concha','Cough, skin disorders, withdrawal symptoms','Main point for smoking cessation','Superficial',1,0,1,1,0,220,160,'LU',218,172,6,0,128,128,128,220,160),
 (6,'Point Zero','Helix','On the helix root, where it rises from the concha','Balances the whole ear; hiccups','Homeostatic point','Superficial',0,1,0,0,1,200,120,'P0',198,132,6,0,255,128,0,200,120),
 (7,'Stomach','Concha','Where the helix root ends in the concha','Nausea, indigestion, appetite control','Used for weight loss','Superficial',0,0,0,0,1,205,150,'ST',203,162,6,0,200,200,0,205,150);

CREATE TABLE scalp (_id INTEGER PRIMARY KEY, area TEXT, location TEXT, indication TEXT, notes TEXT,
 depth TEXT, point TEXT, image TEXT, image_lbl TEXT, label TEXT, lblRow INTEGER, lblCol INTEGER,
 blocksz INTEGER, blockdir INTEGER, red INTEGER, green INTEGER, blue INTEGER,
 row1 INTEGER, col1 INTEGER, row2 INTEGER, col2 INTEGER, row3 INTEGER, col3 INTEGER,
 row4 INTEGER, col4 INTEGER, row5 INTEGER, col5 INTEGER, row6 INTEGER, col6 INTEGER,
 row7 INTEGER, col7 INTEGER, row8 INTEGER, col8 INTEGER);
INSERT INTO scalp (_id,area,location,indication,notes,depth,point,image,image_lbl,label,lblRow,lblCol,blocksz,blockdir,red,green,blue,row1,col1,row2,col2) VALUES
 (1,'Motor Area','A line from 0.5 cm behind the midpoint of the anterior-posterior midline to the intersection of the eyebrow-occiput line and the temple hairline','Paralysis of the opposite side, motor aphasia','Upper fifth for the leg, middle two fifths for the arm, lower two fifths for the face','Subcutaneous, 1-1.5 cun','MS6','scalp_lateral','scalp_lateral_lbl','MA',40,60,4,1,255,0,0,30,50,90,120),
 (2,'Sensory Area','A line parallel to and 1.5 cm behind the motor area','Numbness and pain of the opposite side','Divided like the motor area','Subcutaneous, 1-1.5 cun','MS7','scalp_lateral','scalp_lateral_lbl','SA',45,75,4,1,0,0,255,35,65,95,135),
 (3,'Chorea-Tremor Area','A line parallel to and 1.5 cm in front of the motor area','Tremor, chorea, Parkinsonism','','Subcutaneous, 1-1.5 cun','','scalp_lateral','scalp_lateral_lbl','CT',35,45,4,1,0,160,0,25,35,85,105),
 (4,'Vertigo-Auditory Area','A horizontal line 4 cm long, 1.5 cm above the apex of the ear','Dizziness, tinnitus, hearing loss','','Subcutaneous, 1 cun','MS10','scalp_lateral','scalp_lateral_lbl','VA',110,150,4,0,128,0,128,105,130,105,170),
 (5,'Speech Area 2','A vertical line 3 cm long, 2 cm below the parietal tubercle','Nominal aphasia','','Subcutaneous, 1 cun','','scalp_lateral','scalp_lateral_lbl','S2',120,190,4,1,255,128,0,115,185,145,185);

CREATE TABLE waa (_id INTEGER PRIMARY KEY, zone TEXT NOT NULL, location TEXT, position TEXT,
 tips TEXT, anatomy TEXT, dermatome TEXT, indications TEXT, extra_indications TEXT,
 combinations TEXT, attributes TEXT, reinforcements TEXT, primary_use TEXT, notes TEXT);
INSERT INTO waa VALUES
 (1,'Upper 1','On the palmar side, 2 cun above the wrist crease, between the ulnar border and the flexor carpi ulnaris tendon','Palm up, arm relaxed','Insert subcutaneously towards the elbow, 1.4 cun','Ulnar side of the forearm','C8','Frontal headache, eye disorders, insomnia, cough','Palpitations, night sweats','With Lower 1 for whole-body symptoms','Zone 1 runs along the front midline','Light tapping after insertion','Disorders of the front midline','Needle should not cause pain'),
 (2,'Upper 2','On the palmar side, 2 cun above the wrist crease, in the middle between the palmaris longus and flexor carpi radialis tendons','Palm up','Subcutaneous towards the elbow','Middle of the forearm','C7','Chest pain, asthma, nausea','Mastitis','With Upper 1 for chest disorders','Zone 2 lies lateral to zone 1','','Disorders of the chest and front of the body','Same level as PC-6'),
 (3,'Upper 5','On the dorsal side, 2 cun above the wrist crease, between the radius and ulna','Palm down','Subcutaneous towards the elbow','Dorsum of the forearm','C7','Shoulder and upper back pain, hemiplegia of the arm','Dizziness','With Lower 5 for one-sided pain','Zone 5 is the lateral line of the body','','Pain along the lateral line','Same level as SJ-5'),
 (4,'Lower 1','On the medial side, 3 cun above the medial malleolus, near the medial border of the Achilles tendon','Leg relaxed','Subcutaneous upwards, 1.4 cun','Medial lower leg','L4','Lower abdominal pain, dysmenorrhoea, enuresis','Itching of the heel','With Upper 1','Zone 1 of the lower body','','Disorders of the lower front midline',''),
 (5,'Lower 6','On the lateral side, 3 cun above the lateral malleolus, between the fibula and Achilles tendon','Leg relaxed','Subcutaneous upwards','Lateral lower leg','S1','Sciatica, low back pain, heel pain','','With Lower 5','Zone 6 is the back midline','','Pain of the back midline','');

CREATE TABLE pulsediag (_id INTEGER PRIMARY KEY, name TEXT, pinyin TEXT, alternate_names TEXT,
 category TEXT, description TEXT, sensation TEXT, indications TEXT, left_cun TEXT, left_guan TEXT,
 left_chi TEXT, right_cun TEXT, right_guan TEXT, right_chi TEXT, bilateral_cun TEXT,
 bilateral_guan TEXT, bilateral_chi TEXT, combinations TEXT, notes TEXT,
 req_state_board INTEGER NOT NULL DEFAULT 0);
INSERT INTO pulsediag VALUES
 (1,'Floating','Fu Mai','Superficial','Depth','Felt with light pressure, weaker with heavy pressure','Like wood floating on water','Exterior patterns; also yin deficiency when weak','Wind in the Heart','Wind in the Liver','Kidney yin deficiency','Wind in the Lung','Spleen deficiency with distension','Deficiency fire','Wind-heat in the upper burner','Exterior pattern','Lower burner deficiency','Floating and tight: wind-cold; floating and rapid: wind-heat','',1),
 (2,'Deep','Chen Mai','Sinking','Depth','Felt only with heavy pressure','Like a stone thrown into water','Interior patterns','Heart qi stagnation','Liver qi stagnation','Kidney deficiency','Lung qi stagnation','Spleen cold','Kidney yang deficiency','Chest oppression','Middle burner stagnation','Low back pain','Deep and weak: interior deficiency; deep and forceful: interior excess','',1),
 (3,'Slow','Chi Mai','','Rate','Fewer than four beats per breath','','Cold patterns','Heart yang deficiency','Cold in the Liver','Kidney yang deficiency','Cold phlegm in the Lung','Cold in the Spleen','Cold in the lower burner','','','','Slow and forceful: excess cold; slow and weak: deficiency cold','',1),
 (4,'Rapid','Shu Mai','','Rate','More than five beats per breath','','Heat patterns','Heart fire','Liver fire','Kidney deficiency fire','Lung heat','Stomach heat','Bladder heat','','','','Rapid and floating: exterior heat; rapid and thin: yin deficiency','',1),
 (5,'Wiry','Xian Mai','Taut, string-like','Shape','Long and taut like a zither string','Like pressing a guitar string','Liver disharmony, pain, phlegm-fluids','Heart pain','Liver qi stagnation','Pain in the lower abdomen','Phlegm in the chest','Liver invading the Spleen','Hernia pain','','','','Wiry and rapid: Liver fire','',1),
 (6,'Slippery','Hua Mai','Smooth','Shape','Smooth and flowing like pearls rolling in a dish','Rolling under the finger','Phlegm, food stagnation, pregnancy','Phlegm misting the Heart','Liver heat','Damp-heat in the lower burner','Phlegm in the Lung','Food retention','Pregnancy','','','','Slippery and rapid: phlegm-heat','Normal in pregnancy',0);

CREATE TABLE tongue (_id INTEGER PRIMARY KEY, name TEXT, source TEXT, type TEXT, indications TEXT,
 notes TEXT);
INSERT INTO tongue VALUES
 (1,'Pale','CAM','Body Color','Qi and blood deficiency, yang deficiency, cold','Pale and wet points to yang deficiency'),
 (2,'Red','CAM','Body Color','Heat; with no coat, yin deficiency','Red tip: Heart fire; red sides: Liver heat'),
 (3,'Purple','Maciocia','Body Color','Blood stasis, severe cold or heat','Bluish purple: cold; reddish purple: heat'),
 (4,'Swollen','CAM','Body Shape','Spleen qi deficiency with dampness or phlegm','Often with tooth marks'),
 (5,'Thin','Maciocia','Body Shape','Blood or yin deficiency','Pale and thin: blood deficiency'),
 (6,'Thin White Coat','CAM','Coat Color','Normal, or exterior wind-cold','A normal coat is thin and white'),
 (7,'Yellow Coat','Maciocia','Coat Color','Interior heat','Greasy yellow: damp-heat'),
 (8,'Thick Coat','CAM','Coat Thickness','Food retention, phlegm, dampness','The root of the coat shows its strength');

CREATE TABLE tonguediag (_id INTEGER PRIMARY KEY, name TEXT, source TEXT);
INSERT INTO tonguediag VALUES (1,'Body Color','Body'),(2,'Body Shape','Body'),(3,'Coat Color','Coat'),(4,'Coat Thickness','Coat');

CREATE TABLE zangfupathology (_id INTEGER PRIMARY KEY, pathology TEXT, pathtype INTEGER,
 symptoms TEXT, tongue TEXT, pulse TEXT, txPrinciples TEXT, points TEXT, formula TEXT, notes TEXT,
 hot_cold TEXT, interior_exterior TEXT, xu_shi TEXT);
INSERT INTO zangfupathology VALUES
 (1,'Lung Qi Deficiency',0,'Shortness of breath, weak voice, spontaneous sweating, weak cough, tiredness','Pale','Empty','Tonify Lung qi','LU-9, ST-36, BL-13, REN-6','Bu Fei Tang','Often follows chronic cough','Neutral','Interior','Deficiency'),
 (2,'Spleen Qi Deficiency',0,'Poor appetite, loose stools, fatigue, abdominal distension after eating','Pale, swollen with tooth marks','Empty','Tonify Spleen qi','ST-36, SP-3, SP-6, BL-20, REN-12','Si Jun Zi Tang','The root of dampness and phlegm','Neutral','Interior','Deficiency'),
 (3,'Liver Qi Stagnation',0,'Hypochondriac distension, irritability, sighing, premenstrual tension, lump in the throat','Normal or slightly red sides','Wiry','Spread Liver qi','LV-3, LV-14, GB-34, PC-6, SJ-6','Xiao Yao San','Worse with emotional stress','Neutral','Interior','Excess'),
 (4,'Kidney Yang Deficiency',0,'Cold lower back and knees, frequent pale urination, fatigue, edema of the legs','Pale, swollen, wet','Deep, weak','Tonify and warm Kidney yang','BL-23, DU-4, REN-4, KI-3, KI-7','You Gui Wan','Moxa is used','Cold','Interior','Deficiency'),
 (5,'Heart Blood Deficiency',0,'Palpitations, insomnia, dream-disturbed sleep, poor memory, pale face','Pale, thin','Choppy','Nourish Heart blood, calm the spirit','HT-7, PC-6, REN-14, BL-15, BL-17, ST-36','Gui Pi Tang','','Neutral','Interior','Deficiency'),
 (6,'Wei Level Wind-Heat',1,'Fever, slight aversion to wind, sore throat, headache, slight thirst','Red tip, thin white or yellow coat','Floating, rapid','Release the exterior with cool acrid herbs','LI-4, LI-11, SJ-5, GB-20, LU-11','Yin Qiao San','First of the four levels','Hot','Exterior','Excess'),
 (7,'Qi Level Heat',1,'High fever, aversion to heat, sweating, great thirst','Red, yellow coat','Flooding, rapid','Clear heat from the qi level','LI-11, ST-44, DU-14','Bai Hu Tang','Second of the four levels','Hot','Interior','Excess'),
 (8,'Damp-Heat in the Middle Burner',2,'Epigastric fullness, nausea, heaviness, thirst with no wish to drink','Red, sticky yellow coat','Slippery, rapid','Clear heat and resolve dampness','REN-12, ST-36, SP-9, SP-6, LI-11','Lian Po Yin','Middle burner stage of the san jiao','Hot','Interior','Excess'),
 (9,'Taiyang Cold Damage',3,'Chills and fever, no sweating, headache, stiff neck, body aches','Thin white coat','Floating, tight','Release the exterior, induce sweating','LU-7, LI-4, BL-12, GB-20','Ma Huang Tang','First of the six stages','Cold','Exterior','Excess');

CREATE TABLE sixchannels (_id INTEGER PRIMARY KEY, pathology TEXT, english TEXT, symptoms TEXT,
 tongue TEXT, pulse TEXT, formula TEXT, points TEXT, notes TEXT);
INSERT INTO sixchannels VALUES
 (1,'Tai Yang Stage','Greater Yang','Chills and fever, headache, stiff neck','Thin white coat','Floating','Ma Huang Tang; Gui Zhi Tang','BL-12, LU-7, LI-4','The outermost stage'),
 (2,'Yang Ming Stage','Yang Brightness','High fever, sweating, thirst; or constipation with abdominal fullness','Yellow coat','Flooding or deep and full','Bai Hu Tang; Da Cheng Qi Tang','LI-11, ST-44, ST-25','Channel and organ patterns'),
 (3,'Shao Yang Stage','Lesser Yang','Alternating chills and fever, bitter taste, hypochondriac fullness','Thin white coat','Wiry','Xiao Chai Hu Tang','SJ-5, GB-41, GB-34','The hinge between exterior and interior'),
 (4,'Tai Yin Stage','Greater Yin','Abdominal fullness, vomiting, diarrhoea, no thirst','Pale, white coat','Slow, weak','Li Zhong Wan','SP-3, ST-36, REN-12','The first yin stage'),
 (5,'Shao Yin Stage','Lesser Yin','Aversion to cold, cold limbs, desire to sleep, diarrhoea','Pale','Deep, minute','Si Ni Tang','KI-3, REN-4, DU-4','Cold or heat transformation'),
 (6,'Jue Yin Stage','Absolute Yin','Thirst, heat in the chest, hunger without desire to eat, cold limbs','Purple','Wiry','Wu Mei Wan','LV-3, PC-6, LV-14','The deepest stage');

CREATE TABLE txprotocol (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, pulse TEXT, tongue TEXT,
 txdate TEXT, herbs TEXT, auricular TEXT, tung TEXT, points TEXT, formulas TEXT, notes TEXT);
INSERT INTO txprotocol VALUES
 (1,'Common Cold (Wind-Cold)','Early stage of a cold with chills, no sweating and body aches','Floating, tight','Thin white coat','2020-01-15','Ma Huang'||char(10)||'Gui Zhi'||char(10)||'Sheng Jiang'||char(10)||'Gan Cao','Lung, Shen Men','Da Bai','LU-7, LI-4, BL-12, GB-20','Ma Huang Tang','Treat within the first two days'),
 (2,'Insomnia (Heart Blood Deficiency)','Difficulty falling asleep with palpitations and poor memory','Choppy','Pale, thin','2020-02-03','Ren Shen'||char(10)||'Huang Qi'||char(10)||'Gan Cao','Shen Men, Sympathetic','','HT-7, SP-6, PC-6, Anmian','Gui Pi Tang','Advise a regular bedtime'),
 (3,'Low Back Pain (Kidney Deficiency)','Chronic dull ache of the lower back, worse with fatigue','Deep, weak','Pale','2020-03-10','','Kidney','Ling Gu, Da Bai, Shen Guan','BL-23, DU-4, KI-3, BL-40','You Gui Wan','Moxa on BL-23');

CREATE TABLE tcmnutrition (_id INTEGER PRIMARY KEY, food TEXT, temp TEXT, taste TEXT, channels TEXT,
 category TEXT, effect TEXT, acidity TEXT, conditions TEXT, nutrients TEXT, notes TEXT);
INSERT INTO tcmnutrition VALUES
 (1,'Ginger','Warm','Acrid','Lung, Spleen, Stomach','Vegetables','Warms the middle, disperses cold, stops nausea','Alkaline','Common cold, nausea, cold stomach','Gingerol, vitamin C','Avoid with heat signs'),
 (2,'Mung Bean','Cold','Sweet','Heart, Stomach','Legumes','Clears heat and summer heat, resolves toxicity','Alkaline','Summer heat, skin rashes, thirst','Protein, folate, fibre','Avoid in Spleen cold'),
 (3,'Rice','Neutral','Sweet','Spleen, Stomach','Grains','Strengthens the Spleen, harmonises the Stomach','Acid','Weak digestion, convalescence','Carbohydrate','Congee is easy to digest'),
 (4,'Pear','Cool','Sweet, slightly sour','Lung, Stomach','Fruit','Moistens the Lung, clears heat, generates fluids','Alkaline','Dry cough, thirst','Fibre, vitamin C','Baked pear is used for dry cough'),
 (5,'Lamb','Hot','Sweet','Spleen, Kidney','Meat','Warms the middle, tonifies yang and blood','Acid','Cold limbs, weakness after childbirth','Protein, iron, zinc','Avoid with heat'),
 (6,'Celery','Cool','Sweet, bitter','Liver, Stomach','Vegetables','Calms the Liver, clears heat','Alkaline','Headache from Liver yang, high blood pressure','Potassium, fibre','');

CREATE TABLE tpwquiz (_id INTEGER PRIMARY KEY, question TEXT, answer TEXT, choice TEXT, choice1 TEXT,
 choice2 TEXT, category TEXT, discipline TEXT, book_source TEXT, commentary TEXT);
INSERT INTO tpwquiz VALUES
 (1,'Which organ governs transformation and transportation?','Spleen','Spleen','Liver','Kidney','Foundations','TCM','Foundations of Chinese Medicine','The Spleen transforms food into qi and blood and moves fluids.'),
 (2,'Which pulse quality indicates an exterior pattern?','Floating','Floating','Deep','Slow','Diagnosis','TCM','Diagnosis in Chinese Medicine','A floating pulse is felt with light pressure.'),
 (3,'Which herb is the chief of Bai Hu Tang?','Shi Gao','Shi Gao','Ma Huang','Ren Shen','Herbs','TCM','Formulas and Strategies','Gypsum clears qi level heat.'),
 (4,'Which point is the front mu point of the Large Intestine?','ST-25','ST-25','ST-36','LI-4','Points','TCM','Acupuncture Point Reference','Tianshu lies 2 cun lateral to the umbilicus.'),
 (5,'Which nerve supplies the biceps brachii?','Musculocutaneous nerve','Musculocutaneous nerve','Radial nerve','Median nerve','Anatomy','Western','Clinical Anatomy','C5-C6 via the musculocutaneous nerve.'),
 (6,'Which hormone lowers blood glucose?','Insulin','Insulin','Glucagon','Cortisol','Physiology','Western','Human Physiology','Insulin is made by the beta cells of the pancreas.');

CREATE TABLE symptoms (item TEXT, source INTEGER);
INSERT INTO symptoms VALUES ('Cough',0),('Fatigue',0),('Headache',1),('Insomnia',1),('Palpitations',3),
 ('Loose stools',4),('Chills and fever',5),('Irritability',7),('Low back pain',8),('Thirst',3);

-- the favorites provider reads this table on its own connection, which has no user database
CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type INTEGER, name VARCHAR,
 items VARCHAR, inuse INTEGER);

-- List tables (a tc_* table is its list's category table, with the same columns): each list load
-- empties its table, inserts the rows it shows (a row may come in twice, from the reference and
-- the user database) and drops duplicates by rowid, so _id is a plain column here. xyz holds the
-- field that matched a search.
CREATE TABLE t_auricular (_id INTEGER, point TEXT, pointcat TEXT, nada INTEGER, battlefield INTEGER,
 acacd INTEGER, stopsmoking INTEGER, weightloss INTEGER, xyz TEXT);
CREATE TABLE tc_auricular (_id INTEGER, point TEXT, pointcat TEXT, nada INTEGER, battlefield INTEGER,
 acacd INTEGER, stopsmoking INTEGER, weightloss INTEGER, xyz TEXT);
CREATE TABLE t_formulas (_id INTEGER, pinyin TEXT, english TEXT, fcategory TEXT, majorcategory TEXT,
 tm TEXT, scc TEXT, tcc TEXT, xyz TEXT);
CREATE TABLE tc_formulas (_id INTEGER, pinyin TEXT, english TEXT, fcategory TEXT, majorcategory TEXT,
 tm TEXT, scc TEXT, tcc TEXT, xyz TEXT);
CREATE TABLE t_herbs (_id INTEGER, pinyin TEXT, english TEXT, botanical TEXT, mmcategory TEXT,
 temp TEXT, tm TEXT, scc TEXT, tcc TEXT, xyz TEXT);
CREATE TABLE tc_herbs (_id INTEGER, pinyin TEXT, english TEXT, botanical TEXT, mmcategory TEXT,
 temp TEXT, tm TEXT, scc TEXT, tcc TEXT, xyz TEXT);
CREATE TABLE t_points (_id INTEGER, abbr_name TEXT, pointnum INTEGER, name TEXT, englishname TEXT,
 meridian INTEGER, indication TEXT, tm TEXT, scc TEXT, tcc TEXT, kc TEXT, xyz TEXT);
CREATE TABLE t_tung (_id INTEGER, name TEXT, english_name TEXT, point_number TEXT, tm TEXT, scc TEXT,
 tcc TEXT, xyz TEXT);
CREATE TABLE t_pulsediag (_id INTEGER, name TEXT, pinyin TEXT, category TEXT, tm TEXT, scc TEXT,
 tcc TEXT, xyz TEXT);
CREATE TABLE t_quizsessions (_id INTEGER, _date TEXT, _area TEXT, _correct INTEGER,
 _questions INTEGER, _type TEXT);
CREATE TABLE t_scalp (_id INTEGER, area TEXT, xyz TEXT);
CREATE TABLE t_sixchannels (_id INTEGER, pathology TEXT, xyz TEXT);
CREATE TABLE t_tcmnutrition (_id INTEGER, food TEXT, category TEXT, xyz TEXT);
CREATE TABLE tc_tcmnutrition (_id INTEGER, food TEXT, category TEXT, xyz TEXT);
CREATE TABLE t_tongue (_id INTEGER, name TEXT, source TEXT, type TEXT, xyz TEXT);
CREATE TABLE tc_tongue (_id INTEGER, name TEXT, source TEXT, type TEXT, xyz TEXT);
CREATE TABLE t_tpwquiz (_id INTEGER, answer TEXT);
CREATE TABLE t_txprotocol (_id INTEGER, name TEXT, xyz TEXT);
CREATE TABLE t_waa (_id INTEGER, zone TEXT, xyz TEXT);
CREATE TABLE t_zangfupathology (_id INTEGER, pathology TEXT, pathtype INTEGER, xyz TEXT);
