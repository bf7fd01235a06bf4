/**
 * Plays scripted cutscenes one frame at a time. step reads the current row of the chosen script,
 * splits it into groups of four values (type, slot, opcode, param) and sends each group to player,
 * NPC, enemy or actor handling. Each handler looks up the motion, duration, wait, placement or
 * dialogue tables by param, and only the row's first group moves commandIndex forward. After
 * dispatch, step updates the player, live enemies and live NPCs, and it ends the script once
 * commandIndex reaches the last row. startFirstScript or startScript must run before step does
 * anything, and prepareStage picks where Enemy reads its spawn rows from.
 */
public final class GameControl {
	/**
	 * Indexed by currentScript in startFirstScript, which always selects script 0, so only element
	 * 0 is read and it becomes Game.stage.
	 */
	private static int[] startValues = {0};
	
	/**
	 * Frame counter shared by every timed command: player, NPC and enemy opcode 1, enemy opcodes
	 * 21 and 23, and actor opcode 5. Most motion and animation commands set it back to 0, so a
	 * timed command that follows them starts from zero. Only group 0 of a row ever increments it,
	 * because the increment sits after a short-circuiting n == 0 or group == 0 test.
	 */
	private static int waitCounter = 0;
	/**
	 * Each entry is looked up through textIndices by actor opcode 1 and passed whole to
	 * Game.openDialogue together with its index. The 20 entries line up with the 20 rows of
	 * textIndices.
	 */
	private static String[] dialogues = {"99\uff08\u53e3\u54e8\u58f0\uff09\u3002\u3002\u3002\u3002\u3002\u3002\u8bf4\u8bdd\u58f0\uff1a\u201c\u4eca\u5929\u5929\u6c14\u4e0d\u9519\uff0c\u633a\u98ce\u548c\u65e5\u4e3d\u7684\uff0c\u8001\u725b\u6211\u6ca1\u4e8b\u51fa\u6765\u6652\u4e2a\u61d2\u3002\u201d\uff08\u54fc\u5c0f\u66f2\uff09\u3002\u3002\u3002\u3002\u3002\u3002",
            "99\u91ce\u725b\u7cbe\uff1a\u54c7\uff0c\uff08\u8001\u725b\u63c9\u4e86\u63c9\u773c\u775b\uff09\u81ea\u8a00\u81ea\u8bed\u9053\uff0c\u6211\u6ca1\u770b\u9519\u5427\uff0c\u4e16\u95f4\u7adf\u6709\u5982\u6b64\u8c8c\u7f8e\u5973\u5b50\uff0c\u8001\u725b\u6211\u771f\u662f\u5927\u9971\u773c\u798f\uff0c\u5929\u8d50\u5982\u6b64\u826f\u673a\uff0c\u6211\u8001\u725b\u5e94\u4e0a\u53bb\u8c03\u4f83\u4e00\u4e0b\uff0c\u7f13\u89e3\u8fd9\u538b\u6291\u7684\u751f\u6d3b\u3002\f00\u91ce\u725b\u7cbe\uff1aHI\u6562\u95ee\u8fd9\u4f4d\u59d1\u5a18\uff0c\u5728\u725b\u5934\u5c71\u4e0b\u505a\u4ec0\u4e48\uff1f\u8ff7\u8def\u4e86\u5417\uff1f\u8fd8\u662f\u5728\u7b49\u4eba\u5462\uff1f\u6709\u9700\u8981\u5e2e\u5fd9\u7684\u5417\uff1f\f01\u4ed9\u5973\uff1a\u5974\u5bb6\u542c\u8bf4\u4e16\u95f4\u7684\u4e07\u5343\u666f\u8272\u5341\u5206\u8ff7\u4eba\uff0c\u7279\u5730\u4e0b\u51e1\u6765\u6b23\u8d4f\u4e00\u756a\uff0c\u5c0f\u5973\u5b50\u53ea\u60f3\u4e00\u4e2a\u4eba\u770b\u770b\u7f8e\u4e3d\u98ce\u666f\u3002\f00\u91ce\u725b\u7cbe\uff1a\u8fd9\u4e48\u7f8e\u7684\u666f\u8272\u4e00\u4e2a\u4eba\u6b23\u8d4f\u591a\u65e0\u804a\uff0c\u4e0d\u5982\u6211\u6765\u966a\u4f60\uff0c\u6e38\u5386\u4e00\u756a\uff0c\u505a\u4f60\u7684\u5411\u5bfc\uff0c\u4e24\u4e2a\u4eba\u591a\u900d\u9065\u81ea\u5728\uff08\u5f80\u524d\u9760\uff09\u3002\f01\u4ed9\u5973\uff1a\u4f60\u522b\u8fc7\u6765\u3002\u4f60\u9760\u8fc7\u6765\u5e72\u4ec0\u4e48\uff01\u8d77\u5148\u770b\u89c1\u4f60\u5c31\u77e5\u9053\u4f60\u5c45\u5fc3\u4e0d\u826f\uff0c\u4f60\u4e0d\u77e5\u9053\u6211\u662f\u8c01\u5417\uff1f\u4e8f\u6211\u8fd8\u5c0a\u79f0\u4f60\u4e00\u58f0\u5927\u54e5\uff0c\u4f60\u5728\u8fc7\u6765\u6211\u5c31\u558a\u4eba\u4e86\u3002\u3002\u3002\u6551\u547d\u554a\uff08\u6cb3\u4e1c\u72ee\u543c\uff09\u3002\f00\u91ce\u725b\u7cbe\uff1a\u5c0f\u59d1\u5a18\uff0c\u4e0d\u8981\u4e71\u53eb\uff0c\u4f60\u8fd8\u53eb\uff0c\u542c\u542c\u6211\u7684\u201c\u58ee\u725b\u568e\u53eb\u201d.",
            "99\u91ce\u725b\u7cbe\uff1a\u563f\u563f\u563f\uff0c\u8d81\u73b0\u5728\u6ca1\u4eba\u6211\u7684\u6293\u7d27\u5e26\u56de\u5bb6\u505a\u538b\u5be8\u592b\u4eba\u8fc7\u51e0\u5e74\u751f\u4e00\u7a9d\u5c0f\u725b\u51fa\u6765\uff0c\u771f\u662f\u8273\u798f\u4e0d\u6d45\u554a\u3002\u3002\u3002\u3002\u3002\u3002",
            "99\u674e\u9756\uff1a\u5927\u80c6\u91ce\u725b\u7cbe\uff0c\u4f60\u60f3\u505a\u4ec0\u4e48\uff0c\uff1f\f00\u91ce\u725b\u7cbe\uff1a\u6211X \u662f\u6258\u5854\u5929\u738b\u674e\u9756\u8fd9\u4e0b\u51fa\u4e8b\u4e86\u3002\u88ab\u6293\u4e86\u4e2a\u73b0\u884c\uff0c\u8fd9\u8981\u88ab\u9001\u4e0a\u5929\u5ead\u6cd5\u9662\uff0c\u975e\u5b9a\u6211\u4e2aXX\u7f6a\u4e0d\u53ef\u3002\u4e0d\u597d\u6211\u8dd1\u3002\u3002\u3002\f99\u674e\u9756\uff1a\u5f80\u54ea\u91cc\u8dd1\uff0c\u8fd8\u4e0d\u675f\u624b\u5c31\u64d2\u3002",
            "99\u91ce\u725b\u7cbe\uff1a\u554a\u3002\u60f3\u4e0d\u5230\u6211\u8001\u725b\u4e00\u4e16\u82f1\u540d\u5c31\u8981\u518d\u6b64\u846c\u9001.",
            "99\u4f8d\u5973\uff1a\u5927\u738b\uff0c\u725b\u5927\u54e5\u5728\u5934\u5c71\u4e0b\u8c03\u620f\u674e\u9756\u4e49\u5973\u88ab\u674e\u9756\u6293\u8d70\u4e86\uff0c\u636e\u8bf4\u9a6c\u4e0a\u5c31\u8981\u4e0a\u5929\u5ead\u6cd5\u9662\u53d7\u5ba1\u4e86\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u4ec0\u4e48\uff1f\u6c14\u6b7b\u6211\u4e86\uff0c\u8fd9\u8be5\u6b7b\u7684\u91ce\u725b\uff0c\u771f\u662f\u8272\u5fc3\u4e0d\u6539\uff0c\u53c8\u7ed9\u6211\u60f9\u7978\u3002\u5c31\u8ba9\u674e\u9756\u597d\u597d\u4fee\u7406\u4e00\u4e0b\u4ed6\u3002\f02\u4f8d\u5973\uff1a\u5927\u738b\uff0c\u73b0\u5728\u4e0d\u662f\u751f\u6c14\u7684\u65f6\u5019\uff0c\u773c\u4e0b\u6551\u51fa\u725b\u5927\u54e5\u8981\u7d27\uff0c\u6bd5\u7adf\u4ed6\u662f\u4f60\u7ed3\u62dc\u7684\u4e49\u5144\u5440\u3002\u867d\u7136\u91ce\u725b\u5728\u79c1\u751f\u6d3b\u4e0a\u4e0d\u662f\u5f88\u68c0\u70b9\uff0c\u4f46\u662f\u4ed6\u4ece\u6765\u6ca1\u6709\u505a\u8fc7\u4f24\u5929\u5bb3\u7406\u7684\u4e8b\u554a\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u54ce\uff0c\u8ba4\u8fd9\u4e2a\u5927\u54e5\u771f\u662f\u5012\u9709\u3002\u5f53\u521d\u4ed6\u8ffd\u6c42\u6211\u65f6\uff0c\u6211\u6ca1\u6709\u540c\u610f\uff0c\u4ee5\u4e3a\u505a\u4e86\u4ed6\u7684\u59b9\u59b9\u5c31\u6ca1\u4e8b\u4e86\uff0c\u6ca1\u60f3\u5230\u4ed6\u73b0\u5728\u8fd8\u662f\u8fd9\u4e2a\u6b7b\u5fb7\u6027\u3002\f02\u4f8d\u5973\uff1a\u5927\u738b\u73b0\u5728\u5fc5\u987b\u60f3\u6cd5\u5b50\u89e3\u6551\u725b\u5927\u54e5\u554a\uff0c\u8fd9\u6b21\u8c03\u620f\u674e\u9756\u4e49\u5973\uff0c\u88ab\u674e\u9756\u902e\u5230\uff0c\u674e\u9756\u662f\u51fa\u4e86\u540d\u7684\u9ed1\u624b\uff0c\u8fd9\u6b21\u91ce\u725b\u53ef\u8981\u906d\u7f6a\u4e86\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u867d\u7136\u8fd9\u8272\u725b\u505a\u51fa\u8fd9\u79cd\u51fa\u8f68\u7684\u4e8b\uff0c\u4f46\u662f\u771f\u8981\u6709\u4e2a\u597d\u6b79\u53eb\u6211\u5982\u4f55\u662f\u597d\uff0c\u6211\u8fd9\u5c31\u524d\u53bb\u642d\u6551\u91ce\u725b.",
            "99\u51e4\u51f0\u4ed9\u5b50\uff1a\u4ec0\u4e48\u4eba\u62e6\u4f4f\u6211\u7684\u53bb\u8def\u901f\u901f\u95ea\u5f00\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u6211\u4e43\u5929\u738b\u674e\u9756\u624b\u4e0b\u4f20\u4ee4\u5b98\uff0c\u5929\u738b\u547d\u6211\u524d\u6765\u544a\u77e5\u4e0e\u4f60\uff0c\u4e0d\u8981\u5984\u60f3\u6551\u51fa\u91ce\u725b\u7cbe\uff0c\u4ed6\u5df2\u7ecf\u72af\u4e0b\u5929\u6761\uff0c\u529d\u4f60\u4e0d\u8981\u6267\u8ff7\u4e0d\u609f\uff0c\u8fd8\u662f\u56de\u53bb\u5427\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u5927\u54e5\u88ab\u6293\u6211\u600e\u4e48\u6709\u5fc3\u56de\u53bb\uff0c\u5927\u4e0d\u4e86\u4e00\u540c\u6cbb\u7f6a\u4e5f\u5728\u6240\u4e0d\u60dc\u3002\u597d\u4e45\u6ca1\u6709\u52a8\u6b66\u4e86\uff0c\u4eca\u5929\u6b63\u597d\u62ff\u4f60\u6765\u7ec3\u4e60\u4e00\u4e0b\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u4e0d\u8981\u554a\u6211\u53ea\u662f\u4e2a\u4f20\u4ee4\u5b98\uff0c\u8ddf\u6211\u6ca1\u5173\u7cfb\u7684\u554a\u3002\u4e0d\u8981\u554a\uff0c\u6551\u547d\u554a\u3002",
            "99\u51e4\u51f0\u4ed9\u5b50\uff1a\uff01\uff01\uff01\uff01\u600e\u4e48\u7a81\u7136\u95ea\u51fa\u6765\u4e2a\u8001\u5934\uff1f\uff1f\f04\u571f\u5730\u516c\uff1a\u54b3\u54b3\uff0c\u8001\u80f3\u818a\u8001\u817f\u4e86\uff0c\u4e00\u6d3b\u52a8\u5c31\u8170\u9178\u80cc\u75bc\u554a~\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u83ab\u975e\u4f60\u662f\u672c\u5730\u7684\u571f\u5730\u516c\u7237\u7237\uff1f\u524d\u9762\u7684\u540d\u5b57\u662f\u8fd9\u6837\u5199\u7684\u3002\u3002\u3002\f04\u571f\u5730\u516c\uff1a\u554a\uff0c\u662f\u51e4\u51f0\u4ed9\u5b50\u554a\uff0c\u88ab\u4f60\u53d1\u73b0\u4e86\uff0c\u6211\u662f\u6765\u627e\u4f60\u5e2e\u5fd9\u6ef4\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u4e0d\u884c\u554a\uff0c\u867d\u7136\u5e94\u8be5\u5c0a\u8001\u7231\u5e7c\uff0c\u4f46\u6211\u6709\u8981\u4e8b\u5728\u8eab\uff0c\u7b49\u56de\u6765\u518d\u5e2e\u52a9\u4f60\u5427\u3002\f04\u571f\u5730\u516c\uff1a\u6211\u77e5\u9053\u4f60\u8981\u53bb\u6551\u91ce\u725b\u7cbe\uff0c\u6240\u4ee5\u624d\u6765\u627e\u4f60\uff0c\u53ea\u6709\u4f60\u4eb2\u81ea\u51fa\u9762\u624d\u80fd\u5e2e\u5230\u6211\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u6b64\u8bdd\u600e\u8bb2\uff1f\f04\u571f\u5730\u516c\uff1a\u6700\u8fd1\u8fd9\u51e4\u51f0\u5c71\u4e0d\u592a\u5e73\uff0c\u7531\u4e8e\u795e\u9e1f\u51e4\u51f0\u95ed\u5173\u4fee\u70bc\uff0c\u5bfc\u81f4\u5c71\u4e0a\u6ca1\u6709\u4e86\u9886\u5bfc\uff0c\u5b83\u7684\u624b\u4e0b\u6062\u590d\u4e86\u5996\u6027\u800c\u8086\u610f\u4e71\u4e3a\uff0c\u5e0c\u671b\u4ed9\u5b50\u4f60\u51fa\u9762\u53bb\u6559\u8bad\u5b83\u4e00\u4e0b\uff0c\u5fc5\u7adf\u5b83\u662f\u4f60\u7684\u5750\u9a91\u554a\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u54e6\uff1f\u8fd8\u6709\u8fd9\u79cd\u4e8b\uff0c\u6211\u8bf4\u6700\u8fd1\u600e\u4e48\u770b\u5b83\u795e\u795e\u79d8\u79d8\u7684\u539f\u6765\u662f\u8eb2\u8d77\u6765\u4fee\u70bc\u4e86\uff0c\u53ef\u662f\u6211\u73b0\u5728\u4e5f\u627e\u4e0d\u5230\u5b83\u554a\u3002\f04\u571f\u5730\u516c\uff1a\u6211\u6709\u529e\u6cd5\u8ba9\u4f60\u627e\u5230\u5b83\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u4ec0\u4e48\u529e\u6cd5\uff0c\u5feb\u70b9\u8bf4\uff0c\u8bf4\u5b8c\u6211\u8fd8\u8981\u53bb\u6551\u91ce\u725b\u5462\uff1f\f04\u571f\u5730\u516c\uff1a\u591a\u8c22\u4ed9\u5b50\u5e2e\u5fd9\u4e86\uff0c\u5509\uff0c\u60f3\u8981\u627e\u5230\u5b83\u5c31\u8981\u591a\u591a\u6536\u62fe\u5b83\u624b\u4e0b\u7684\u5c0f\u5996\uff0c\u7b49\u5b83\u53d1\u89c9\u540e\u4e00\u5b9a\u4f1a\u4e3b\u52a8\u6765\u627e\u4f60\u7684\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u54e6\uff0c\u662f\u8fd9\u6837\u554a\uff0c\u867d\u7136\u4e5f\u7b97\u662f\u5e2e\u4f60\u4e2a\u5fd9\uff0c\u4f46\u662f\u80fd\u60f3\u51fa\u8fd9\u4e48\u998a\u7684\u4e3b\u610f\uff0c\u4f60\u8fd9\u8001\u5934\u8fd8\u771f\u662f\u591f\u574f\u3002\f04\u571f\u5730\u516c\uff1a\u563f\u563f\uff0c\u4ed9\u5b50\uff0c\u4e0d\u8981\u602a\u6211\u561b\uff0c\u6211\u4e5f\u662f\u6ca1\u6709\u529e\u6cd5\u624d\u8bf7\u4f60\u5e2e\u5fd9\u7684\uff0c\u90a3\u8001\u592b\u5c31\u5728\u6b64\u8c22\u8fc7\u4ed9\u5b50\u4e86\u3002",
            "99\u51e4\u51f0\u4ed9\u5b50\uff1a\uff01\uff01\uff01\uff01\uff01\uff01\f04\u571f\u5730\u516c\uff1a\u7a81\u7136\u95ea\u51fa\u6765\uff0c\u6ca1\u5413\u5230\u4f60\u5427\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u8001\u5934\uff0c\u6211\u90fd\u6253\u4e86\u534a\u5929\u4e86\uff0c\u8fd9\u53ea\u81ed\u9e1f\u8fd8\u6ca1\u51fa\u73b0\u554a\u3002\f04\u571f\u5730\u516c\uff1a\u6211\u7279\u610f\u6765\u901a\u77e5\u4f60\uff0c\u90a3\u4e9b\u5c0f\u5996\u602a\u5df2\u7ecf\u628a\u5b83\u4eec\u7684\u8001\u5927\u8bf7\u51fa\u6765\u4e86\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u5728\u54ea\uff1f\u6211\u53bb\u6536\u62fe\u5b83\u3002\f04\u571f\u5730\u516c\uff1a\u518d\u5f80\u524d\u8d70\u5c31\u4f1a\u770b\u5230\u4e86\uff0c\u4e00\u5b9a\u8981\u591a\u52a0\u5c0f\u5fc3\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u597d\uff0c\u6211\u8fd9\u5c31\u53bb\u62d4\u5b83\u7684\u6bdb",
            "99\u51e4\u51f0\uff1a\u4e3b\u4eba\uff1f\u600e\u4e48\u4f1a\u662f\u4f60\u554a\uff0c\u6211\u4ee5\u4e3a\u8c01\u8fd9\u4e48\u5927\u7684\u80c6\u5b50\uff0c\u8d76\u95ef\u6211\u51e4\u51f0\u5cad\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u54fc\uff01\u4f60\u8fd9\u53ea\u81ed\u9e1f\uff0c\u8fd8\u77e5\u9053\u6211\u662f\u4f60\u4e3b\u4eba\u554a\u3002\uff08\u88c5\u4ec0\u4e48\u7cca\u6d82\uff09\f05\u51e4\u51f0\uff1a\u4e3b\u4eba\u4eca\u5929\u8fd9\u662f\u600e\u4e48\u4e86\uff0c\u4e3a\u4f55\u751f\u8fd9\u4e48\u5927\u6c14\u554a\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\uff08\u660e\u77e5\u6545\u95ee\uff09\u81ed\u9e1f\uff0c\u6211\u95ee\u4f60\uff0c\u4f60\u6700\u8fd1\u90fd\u5728\u505a\u4ec0\u4e48\uff0c\u4e3a\u4ec0\u4e48\u4e0d\u5728\u4e3b\u4eba\u8eab\u8fb9\f05\u51e4\u51f0\uff1a\u8fd9......\u563f\u563f\uff0c\u4e3b\u4eba\uff0c\u6211\u8fd9\u4e0d\u662f\u60f3\u63d0\u5347\u4e00\u4e0b\u81ea\u5df1\u7684\u6b66\u827a\u5417\uff0c\u6240\u4ee5\u5c31\u5077\u8dd1\u4e86\u51fa\u6765\uff0c\u60f3\u95ed\u5173\u4fee\u884c\u4e9b\u65e5\u5b50\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u4f60\u8fd8\u6709\u8138\u8bf4\uff0c\u4f60\u773c\u4e2d\u8fd8\u6709\u6211\u8fd9\u4e2a\u4e3b\u4eba\u5417\uff1f\u4f60\u77e5\u9053\u4f60\u7684\u624b\u4e0b\u90fd\u505a\u4e86\u4e9b\u4ec0\u4e48\u5417\uff1f\u4f60\u53ef\u597d\u81ea\u5df1\u8eb2\u8d77\u6765\u7ec3\u529f\u3002\f05\u51e4\u51f0\uff1a\u4e3b\u4eba\uff0c\u4f60\u80fd\u4e0d\u80fd\u4e0d\u8fd9\u4e48\u51f6\u554a\uff0c\u518d\u600e\u4e48\u8bf4\u6211\u4e5f\u53ea\u662f\u795e\u9e1f\uff0c\u4f60\u8fd9\u6837\u8ba9\u6211\u624b\u4e0b\u4eba\u77e5\u9053\u4f1a\u5f88\u4e22\u8138\u7684\uff0c\u518d\u8bf4\u4f60\u8981\u53bb\u6551\u91ce\u725b\u7cbe\uff0c\u6211\u4e0d\u540c\u610f\uff0c\u90a3\u592a\u5371\u9669\u4e86\u3002\u201d\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u4ec0\u4e48\uff1f\u4f60\u8fd9\u53ea\u81ed\u9e1f\uff1f\u6211\u8fd8\u6ca1\u602a\u7f6a\u4f60\u5462\uff0c\u4f60\u53cd\u800c\u8bf4\u8d77\u6211\u6765\u4e86\uff0c\u6211\u8ba9\u4f60\u4e0d\u542c\u8bdd\uff0c\u8ba9\u4f60\u5077\u8dd1\uff0c\u770b\u6211\u4eca\u5929\u62d4\u5149\u4f60\u7684\u9e1f\u6bdb",
            "99\u767d\u7709\u5927\u4ed9\uff1a\u4ed9\u5b50\u8bf7\u7559\u6b65\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u4ec0\u4e48\u4eba\uff0c\u4f55\u6545\u62e6\u4f4f\u6211\u7684\u53bb\u8def\uff1f\f06\u767d\u7709\u5927\u4ed9\uff1a\u6211\u6ca1\u6709\u62e6\u4f60\u554a\uff0c\u53ea\u662f\u51d1\u5de7\u95ea\u5230\u8fd9\u91cc\u800c\u5df2\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u90a3\u597d\u5427\u8001\u5934\uff0c\u6211\u8fd8\u6709\u4e8b\u60c5\u8981\u529e\uff0c\u6ca1\u7a7a\u8ddf\u4f60\u626f\u4e1c\u626f\u897f\u7684\uff0c886\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u522b\u554a\uff0c\u8001\u673d\u627e\u4f60\u6709\u4e9b\u4e8b\u60c5\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u8001\u4eba\u5bb6\u6709\u8bdd\u8bf7\u8bb2\u5427\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u6b64\u4e43\u98ce\u96f7\u4ed9\u5c9b\uff0c\u7531\u98ce\u795e\u96f7\u795e\u628a\u624b\uff0c\u5982\u679c\u4ed9\u5b50\u60f3\u786c\u95ef\uff0c\u53ef\u4e8b\u6bd4\u767b\u5929\u5450\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u6211\u6b63\u8981\u8fc7\u5c71\uff0c\u4f46\u6211\u6ca1\u6709\u4ec0\u4e48\u4ee4\u724c\uff0c\u5982\u4f55\u624d\u80fd\u901a\u8fc7\u5462\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u53ea\u8981\u516c\u4e3b\u6536\u96c610\u4e2a\u83e9\u63d0\u79cd\u5b50\u7ed9\u6211\uff0c\u6211\u5c31\u544a\u8bc9\u4f60\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u554a\uff1f\u4ec0\u4e48\u83e9\u63d0\u79cd\u5b50\u554a\uff0c\u8bf7\u8bb2\u6e05\u695a\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u516c\u4e3b\u53ea\u7ba1\u4e0a\u5c71\uff0c\u51fb\u8d25\u654c\u4eba\u81ea\u4f1a\u83b7\u5f97\uff0c\u7136\u540e\u6211\u518d\u544a\u8bc9\u4f60\uff0c\u518d\u4f1a\u518d\u4f1a\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u8fd9\u4e2a\u5bb9\u6613\uff0c\u6211\u53bb\u53bb\u5c31\u6765\uff0c\u671b\u5927\u4ed9\u4e0d\u8981\u98df\u8a00\u3002",
            "99\u98ce\u96f7\u4e8c\u795e: \u4ec0\u4e48\u4eba\uff1f\u59d3\u4ec0\u4e48\u53eb\u4ec0\u4e48\u4ece\u54ea\u91cc\u6765\uff0c\u90fd\u5230\u8fd9\u4e86\u600e\u4e48\u6ca1\u6709\u4eba\u901a\u62a5\u6211\u4eec\u5462\uff1f\f03\u51e4\u51f0\u4ed9\u5b50: \u6211\u662f\u6765\u627e\u4f60\u4eec\u6253\u67b6\u7684\uff0c\u6211\u8d62\u4e86\u5c31\u8ba9\u6211\u8fc7\u53bb\uff0c\u6211\u8981\u53bb\u627e\u674e\u9756\u674e\u5929\u738b\u529e\u4e8b\u3002\f07\u98ce\u96f7\u4e8c\u795e\uff1a\u771f\u662f\u5927\u80c6\uff01\u8bdd\u8bf4\u5c0f\u55bd\u5570\u90fd\u54ea\u53bb\u4e86\uff0c\u8fd8\u5f97\u6211\u4eec\u4eb2\u81ea\u52a8\u624b\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u4ed6\u4eec\u90fd\u6d88\u5931\u5728\u5386\u53f2\u7684\u5c18\u571f\u91cc\u4e86\uff0c\u54b1\u4eec\u5355\u6311\u7684\uff0c\u4e0d\u8bb8\u4e24\u4e2a\u6253\u4e00\u4e2a\u554a\u3002\f07\u98ce\u96f7\u4e8c\u795e\uff1a\u5f00\u73a9\u7b11\uff0c\u6211\u4eec\u4e00\u5411\u662f\u56e2\u7ed3\u5408\u4f5c\uff0c\u4eb2\u5bc6\u65e0\u95f4\uff0c\u6211\u4eec\u662f\u7ec4\u5408\uff0c\u4e0d\u80fd\u5206\u5f00\u7684\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u4e8c\u4f4d\u4e0a\u4ed9\u4e0d\u901a\u878d\u90a3\u5c0f\u5973\u5b50\u5c31\u53ea\u6709\u786c\u95ef\u4e86\u3002\u5f97\u7f6a\u3002\f07\u98ce\u96f7\u4e8c\u795e\uff1a\u90a3\u6211\u4eec\u5c31\u9886\u6559\u4ed9\u5b50\u7684\u9ad8\u62db\u4e86\u3002",
            "99\u4f8d\u5973\uff1a\u5927\u738b\uff0c\u6211\u53ef\u627e\u5230\u4f60\u4e86\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u6211\u6b63\u524d\u53bb\u674e\u9756\u5e9c\u6551\u91ce\u725b\uff0c\u627e\u6211\u6709\u4ec0\u4e48\u4e8b\uff1f\f02\u4f8d\u5973\uff1a\u6b64\u4e43\u56db\u81c2\u795e\u517d\u7684\u5730\u76d8\uff0c\u5927\u738b\u6709\u6240\u4e0d\u77e5\uff0c\u91ce\u725b\u548c\u8fd9\u4e2a\u56db\u81c2\u795e\u517d\u6709\u70b9\u5173\u7cfb\u3002\u3002\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u554a\uff0c\u90a3\u592a\u597d\u4e86\uff0c\u8bf4\u4e0d\u5b9a\u53ef\u4ee5\u76f4\u63a5\u653e\u6211\u901a\u884c\u53bb\u6551\u3002\u3002\u3002\f02\u4f8d\u5973\uff1a\u5927\u738b\u542c\u6211\u8bf4\u5b8c\uff0c\u4ed6\u4eec\u4fe9\u7684\u5173\u7cfb\u5c5e\u4e8e\u201c\u60c5\u654c\u201d\u5173\u7cfb\uff0c\u90fd\u6697\u604b\u4eba\u5bb6\u7d2b\u971e\u4ed9\u5b50\uff0c\u4f46\u4eba\u5bb6\u5bf9\u4ed6\u4fe9\u4e0d\u5c51\u4e00\u987e\uff0c\u4ed6\u4fe9\u5374\u8ddf\u4ec7\u4eba\u4f3c\u5730\u89c1\u9762\u5c31\u6253\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u8fd9\u4e8b\u60c5\u6211\u548b\u4e0d\u77e5\u9053\u5462\uff0c\u8fd9\u8001\u725b\u82b1\u82b1\u80a0\u5b50\u4e0d\u5c11\u554a\u3002\f02\u4f8d\u5973\uff1a\u91ce\u725b\u5631\u5490\u6211\u4eec\u4e0d\u8ba9\u8bf4\u7684\uff0c\u8fd9\u6b21\u5b83\u88ab\u64d2\uff0c\u8fd9\u56db\u81c2\u795e\u517d\u4e50\u7684\u56db\u4e2a\u5df4\u638c\u90fd\u62cd\u4e0d\u5230\u4e00\u5757\u4e86\uff0c\u80af\u5b9a\u62e6\u7740\u4f60\u4e0d\u8ba9\u4f60\u8fc7\u53bb\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u90a3\u5c31\u53ea\u597d\u52a8\u6b66\u4e86\uff0c\u8001\u725b\u4e0d\u5728\u8ddf\u524d\u5c31\u62ff\u5b83\u53d1\u6cc4\u5427\u3002\f02\u4f8d\u5973\uff1a\u5927\u738b\u987b\u6709\u5907\u800c\u53bb\uff0c\u8fd9\u56db\u81c2\u795e\u517d\u4e0d\u7b80\u5355\uff0c\u6bcf\u6b21\u91ce\u725b\u90fd\u88ab\u5b83\u7684\u201c\u98de\u62f3\u201d\u63cd\u7684\u9f3b\u9752\u8138\u80bf\u7684\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u54e6\uff0c\u662f\u8fd9\u6837\uff0c\u6211\u660e\u767d\u4e86\uff0c\u6211\u5148\u53bb\u63d0\u5347\u63d0\u5347\u7b49\u7ea7\u3002\f02\u4f8d\u5973\uff1a\u5927\u738b\u591a\u52a0\u5c0f\u5fc3\uff0c\u5974\u5a62\u544a\u9000\u4e86\u3002",
            "99\u56db\u81c2\u795e\u517d\uff1a\u51e4\u51f0\u4ed9\u5b50\uff0c\u8fd9\u5927\u767d\u5929\u7684\uff0c\u548b\u6e9c\u8fbe\u5230\u6211\u8fd9\u6765\u4e86\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u6211\u8981\u8d76\u53bb\u674e\u9756\u5e9c\u529e\u70b9\u4e8b\uff0c\u4eca\u5929\u5728\u8fd9\u7ecf\u8fc7\u800c\u5df2\uff0c\u6539\u65e5\u8bf7\u4f60\u5403\u996d\u597d\u4e0d\u597d\u3002\f08\u56db\u81c2\u795e\u517d\uff1a\u90a3\u600e\u4e48\u597d\u610f\u601d\u5462\uff0c\u8fd8\u662f\u6211\u8bf7\u4ed9\u5b50\u5403\u996d\u5427\uff0c\u7136\u540e\u9001\u4f60\u56de\u53bb\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u591a\u8c22\u597d\u610f\uff0c\u4f46\u6211\u73b0\u5728\u5c31\u60f3\u8fc7\u53bb\uff0c\u53ef\u5426\u884c\u4e2a\u65b9\u4fbf\u3002\f08\u56db\u81c2\u795e\u517d\uff1a\u4e0d\u884c\uff0c\u4e0d\u662f\u6211\u4e0d\u8ba9\u4f60\u8fc7\uff0c\u800c\u662f\u6015\u4f60\u72af\u9519\u8bef\uff0c\u5b8c\u5168\u662f\u4e3a\u4e86\u4ed9\u5b50\u7740\u60f3\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u597d\u4e86\u597d\u4e86\uff0c\u6211\u53ea\u662f\u5f81\u6c42\u4e00\u4e2a\u4f60\u7684\u610f\u89c1\uff0c\u8981\u662f\u4e0d\u8ba9\u6211\u8fc7\u53bb\u6211\u5c31\u628a\u4f60\u653e\u5012\u518d\u8fc7\u53bb\u3002\f08\u56db\u81c2\u795e\u517d\uff1a\u54fc\uff0c\u60f3\u8fc7\u6211\u8fd9\u5173\u53ef\u4e0d\u5bb9\u6613\uff0c\u5c0f\u7684\u4eec\u4e00\u8d77\u4e0a\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u5509\uff0c\u767d\u8d39\u4e86\u90a3\u4e48\u591a\u53e3\u820c\uff0c\u770b\u6211\u6536\u62fe\u4f60\u3002",
            "99\u51e4\u51f0\u4ed9\u5b50\uff1a\u5927\u4ed9\uff0c\u8fd9\u662f10\u9897\u83e9\u63d0\u79cd\u5b50\uff0c\u8bf7\u6536\u597d\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u8c22\u8c22\uff0c\u8c22\u8c22\uff0c\u6211\u5c31\u597d\u8fd9\u53e3\uff0c\u8c22\u8c22\u5566\uff0c886~\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u54ce\uff1f\u4f60\u8fd8\u6ca1\u544a\u8bc9\u6211\u600e\u4e48\u901a\u8fc7\u5462\uff1f\f06\u767d\u7709\u5927\u4ed9\uff1a\u554a\uff0c\u5bf9\u4e86\uff0c\u4f60\u770b\u6211\u5fd8\u8bb0\u4e86\uff0c\u6253\u8d25\u98ce\u96f7\u4e24\u4e2a\u5927\u4e2a\u5b50\u5c31\u53ef\u4ee5\u901a\u8fc7\u4e86\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u6655\uff0c\u8fd8\u662f\u8981\u52a8\u6b66\u529b\uff0c\u4e0a\u5f53\u4e86\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u563f\u563f\uff0c\u4f60\u5e2e\u52a9\u6211\u4e0d\u4f1a\u767d\u5e2e\u7684\uff0c\u5f53\u4f60\u548c\u98ce\u96f7\u4ea4\u6218\u65f6\u6211\u4f1a\u505a\u6cd5\u4e0d\u8ba9\u5c0f\u5175\u63a5\u8fd1\u4f60\u4eec\u7684\uff0c\u8ba9\u4f60\u4e13\u5fc3\u5bf9\u4ed8\u98ce\u96f7\u4e24\u4e2a\u5927\u4e2a\u5b50\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u591a\u8c22\u5927\u4ed9\uff0c\u539f\u6765\u5982\u6b64\uff0c\u90a3\u6709\u52b3\u4e86\u3002",
            "99\u51e4\u51f0\u4ed9\u5b50\uff1a\u65f6\u95f4\u957f\u4e0d\u6d3b\u52a8\u8fd8\u771f\u6709\u70b9\u4e0d\u9002\u5e94\u4e86\u3002\u770b\u6765\u8eab\u4f53\u662f\u9769\u547d\u7684\u672c\u94b1\u8bf4\u7684\u771f\u6ca1\u9519\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u54ce\u5466\u75bc\u6b7b\u4e86\u6211\uff0c\u8fd9\u8fd8\u4e0d\u9002\u5e94\uff0c\u4f60\u8981\u9002\u5e94\u4e86\u4e0d\u8981\u6211\u547d\u4e86\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u8d76\u7d27\u56de\u53bb\u544a\u8bc9\u4f60\u5bb6\u5929\u738b\u653e\u4e86\u6211\u5927\u54e5\uff0c\u5426\u5219\u4f11\u602a\u8001\u5a18\u6211\u4e0d\u5ba2\u6c14\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u770b\u6211\u627e\u4eba\u53bb\uff0c\u6765\u4e2a\u4ee5\u591a\u53d6\u80dc\uff0c\u7136\u540e\u62ff\u4f60\u53bb\u89c1\u5929\u738b\u3002",
            "99\u51e4\u51f0\u4ed9\u5b50\uff1a\uff01\uff01\uff01\uff01\uff01\f06\u767d\u7709\u5927\u4ed9\uff1a\u4ed9\u5b50\u7559\u6b65\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u539f\u6765\u662f\u767d\u7709\u5927\u4ed9,\u4e0d\u77e5\u5927\u4ed9\u6b64\u6765\u4f55\u4e8b\uff1f\f06\u767d\u7709\u5927\u4ed9\uff1a\u4e13\u4e3a\u4f60\u800c\u6765\uff0c\u674e\u9756\u6cd5\u529b\u9ad8\u5f3a\uff0c\u4ee5\u4f60\u76ee\u524d\u7684\u529f\u529b\uff0c\u4e0d\u53ef\u80fd\u662f\u4ed6\u7684\u5bf9\u624b\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u674e\u9756\u786e\u5b9e\u6781\u96be\u5bf9\u4ed8\uff0c\u5927\u4ed9\u53ef\u6709\u826f\u7b56\uff1f\f06\u767d\u7709\u5927\u4ed9\uff1a\u55ef\uff0c\u9996\u5148\u5c31\u662f\u8981\u63d0\u5347\u4f60\u7684\u7b49\u7ea7\uff0c\u8fd8\u6709\u591a\u591a\u8d2d\u4e70\u5546\u5e97\u91cc\u7684\u5b9d\u7269\uff0c\u5bf9\u4f60\u4f1a\u6709\u5f88\u5927\u7684\u5e2e\u52a9\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u63d0\u5347\u7b49\u7ea7\u4e0d\u5fc5\u8bf4\uff0c\u90a3\u5b9d\u7269\u90fd\u5f88\u8d35\uff0c\u53ef\u600e\u4e48\u529e\u554a\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u544a\u8bc9\u4f60\u4e2a\u79d8\u5bc6\uff0c\u5982\u679c\u8fde\u51fb\u8fbe\u52301000\u4ee5\u4e0a\u4f1a\u6709\u5927\u91cf\u91d1\u5e01\u7684\u5956\u52b1\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u8fde\u51fb1000\uff01\uff01\uff01\u54ea\u6709\u90a3\u4e48\u591a\u6012\u6c14\u554a\u3002\u3002\u3002\u7b97\u4e86\uff0c\u7b97\u4e86\uff0c\u6211\u8fd8\u662f\u60f3\u5176\u4ed6\u529e\u6cd5\u5427\uff0c\u591a\u8c22\u8001\u5934\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u4e00\u70b9\u4e5f\u4e0d\u5c0a\u91cd\u8001\u4eba\u5bb6\uff0c\u4e00\u53e3\u4e00\u4e2a\u8001\u5934\uff0c\u7b97\u4e86\uff0c\u5e2e\u52a9\u5e2e\u52a9\u4f60\u5427\uff0c\u8fd9\u4e2a\u573a\u666f\u6211\u4f1a\u4f7f\u4f60\u7684\u6012\u6c14\u65e0\u9650\uff0c\u597d\u597d\u628a\u63e1\u673a\u4f1a\u5427\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u54c8\u54c8\uff0c\u8fd9\u8fd8\u5dee\u4e0d\u591a\uff0c\u90a3\u5c31\u591a\u8c22\u8001\u4eba\u5bb6\u4e86\u3002",
            "99\u51e4\u51f0\u4ed9\u5b50\uff1a\u4e0d\u6127\u662f\u674e\u5929\u738b\uff0c\u679c\u7136\u597d\u5927\u7684\u5934\u554a\uff01\uff01\uff01\f99\u674e\u9756\uff1a\u5927\u80c6\u51e4\u51f0\u4ed9\u5b50\uff0c\u660e\u76ee\u5f20\u80c6\u8fb1\u9a82\u672c\u5929\u738b\uff0c\u770b\u6211\u4e0d\u62ff\u77f3\u5934\u7838\u4f60\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u5b9e\u8bdd\u5b9e\u8bf4\u800c\u5df2\uff0c\u8bdd\u8bf4\uff0c\u4f60\u628a\u91ce\u725b\u85cf\u54ea\u4e86\uff1f\u6211\u8981\u63a2\u63a2\u76d1\uff0c\u8ba9\u4e0d\u8ba9\uff1f\f99\u674e\u9756\uff1a\u770b\u6765\u4e0d\u62ff\u77f3\u5934\u7838\u4f60\u4e5f\u4e0d\u884c\u4e86\uff0c\u6211\u4f1a\u628a\u4f60\u548c\u91ce\u725b\u5173\u5230\u4e00\u8d77\u7684\uff0c\u90a3\u4f60\u5c31\u53ef\u4ee5\u89c1\u5230\u4e86\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u51ed\u5565\u554a\uff0c\u6211\u4e00\u4e2a\u5b89\u5206\u5b88\u5df1\u7684\u767e\u59d3\uff0c\u6765\u770b\u770b\u5927\u54e5\u8fd8\u4e0d\u884c\u4e86\uff1f\f99\u674e\u9756\uff1a\u54fc\uff0c\u4f60\u8fd8\u5b89\u5206\u5b88\u5df1\uff0c\u4f60\u90a3\u72d7\u5c41\u5927\u54e5\u6ca1\u4e8b\u5c31\u8c03\u620f\u826f\u5bb6\u5987\u5973\uff0c\u4f60\u4e5f\u597d\u4e0d\u5230\u54ea\u53bb\uff0c\u641e\u4e0d\u597d\u4e5f\u662f\u4e00\u4e2a\u5012\u91c7\u82b1\u8d3c\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u653e\u5c41\uff0c\u6ca1\u60f3\u5230\u4f60\u5802\u5802\u674e\u5929\u738b\u8bf4\u653e\u7adf\u8fd9\u822c\u65e0\u7406\uff0c\u4e8f\u4f60\u8fd8\u59d3\u7406\uff0c\u7b80\u76f4\u4e00\u70b9\u9053\u7406\u90fd\u4e0d\u8bb2\u3002\f99\u674e\u9756w\uff1a\u4e0d\u77e5\u5929\u9ad8\u5730\u539a\u7684\u5bb6\u4f19\uff0c\u96be\u4e0d\u6210\u4f60\u8fd8\u60f3\u5e2e\u91ce\u725b\u9003\u72f1\u4e0d\u6210\uff1f\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u8fd9\u4f60\u5c31\u7ba1\u4e0d\u7740\u4e86\uff0c\u628a\u4f60\u6253\u5012\u540e\uff0c\u6211\u60f3\u600e\u4e48\u73a9\u5c31\u600e\u4e48\u73a9\uff0c\u6211\u8981\u597d\u597d\u5927\u95f9\u4f60\u8fd9\u5929\u738b\u5e9c\u3002\f99\u674e\u9756\uff1a\u6211\u7684\u5730\u76d8\u6211\u8bf4\u7684\u7b97\uff0c\u770b\u6211\u62ff\u77f3\u5934\u7838\u6241\u4f60\u3002",
            "99\u51e4\u51f0\u4ed9\u5b50\uff1a\u6765\u7684\u6b63\u597d\uff0c\u90fd\u7ad9\u597d\u961f\u8ba9\u6211\u6253\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u5478\uff0c\u50bb\u5b50\u624d\u7ad9\u961f\u8ba9\u4f60\u6253\u5462\uff0c\u5144\u5f1f\u4eec\u6284\u5bb6\u4f19\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u597d\u5427\uff0c\u90a3\u5c31\u62ff\u4f60\u4eec\u7ec3\u7ec3\u7edd\u62db\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u7edd\u62db\uff1f\uff1f\uff1f\u4e0d\u597d\uff0c\u54b1\u5feb\u8dd1\u5427\u3002\f03\u51e4\u51f0\u4ed9\u5b50\uff1a\u54ea\u91cc\u8dd1\u3002",
            "99\u51e4\u51f0\u4ed9\u5b50\uff1a\u55ef\uff0c\u529f\u529b\u8fd8\u5728\uff0c\u8fd9\u5c31\u53bb\u6551\u725b\u5927\u54e5\u3002"};
	
	/**
	 * Flat table read in rows of ten, the width prepareStage sets in Enemy.infoCount. Actor opcode
	 * 4 reads columns 0 and 4 to 8 of row param, and for scripts 0 and 1 prepareStage hands the
	 * whole array to Enemy.infoData. Its six rows limit opcode 4's param to 0 through 5.
	 */
	private static short[] spawnParams = {
	1, 1, 1, 1, 345, 0, 225, 10, -1, 250,
	2, 1, 1, 1, 502, 000, 225, 10, -1, 250,
	9, 1, 1, 1, 485, 300, 188, 10, -1, 250,
	12, 1, 1, 1, 350, 000, 245, 400, -1, 250,
	12, 1, 1, 1, 620, 000, 235, 400, -1, 250,
	12, 1, 1, 1, 620, 000, 255, 400, -1, 250,
	};
	/**
	 * Column 0 is the unit type for actor opcode 9. Column 1 is an x used as given by opcode 6 and
	 * relative to cameraX by opcode 8. Columns 2 and 3 are y and z.
	 */
	private static short[][] placements = {
		{1, 200, 000, 250},
		{4, 200, 000, 250},
		{3, 200, 000, 250}			
	};
	/**
	 * Camera scroll rows for actor opcode 3; column 4 is not read. Both rows step right by 5 with
	 * no change to cameraY. Row 1 targets 400, so starting from cameraX 300 it finishes after 20
	 * frames.
	 */
	private static int[][] movementSteps = {
		{1, 5, 0, 300, 0},{1, 5, 0, 400, 0}
	};
	
	/**
	 * Frame counts for actor opcode 5; only column 0 is read. With waitCounter starting at 0,
	 * param 3 advances on the fifth call and param 0 on the tenth.
	 */
	private static int[][] waitTimes = {
		{10},
		{30},
		{50},
		{5},
	};
	/**
	 * Maps actor opcode 1's param to an index into dialogues. Each row holds its own index, so
	 * param 7 opens dialogue 7.
	 */
	private static int[][] textIndices = {
		{0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14},{15},{16},{17},{18},{19}
	};
	/**
	 * Used by the hold commands, opcode 1 of each unit type and enemy opcodes 21 and 23. Column 0
	 * is the facing passed to setFacing with true, and column 1 is the number of frames to hold.
	 * Row 3, {0, 10}, faces direction 0 and advances on the tenth frame. A column 1 of 0 advances
	 * on the first frame, because ++waitCounter gives 1 and 1 >= 0.
	 */
	private static int[][] durations = {
		{1, 0},{0, 0},{1, 10},{0, 10},{1, 5}, {1, 9},{0, 5}
	};
	/**
	 * Columns 0 and 1 go to setFacing (column 1 being 0 gives true) and columns 2 to 4 go to
	 * setVelocity. Columns 5, 6 and 7 are the x, y and z limits that end a move.
	 */
	private static int[][] motionParams = {
		{0, 1, 0, -10, 0, 485, 50, 00},
		{0, 1, 4, 0, 00, 120, 000, 150},
		{0, 0, 4, 0, 00, 222, 000, 000},
		{0, 0, 4, 0, 00, -5, 000, 000},
		{0, 0, 0, 5, 000, 400, -66, 0000},
		{0, 0, 0, 5, 000, 240, -66, 0000},
		{1, 0, 6, 0, 0, 280, 0, 0},
		{1, 0, 6, 0, 0, 600, 0, 0},
		{1, 0, 6, 0, 0, 540, 0, 0}, 
		{1, 1, 0, 0, 6, 540, 0, 231},
		{1, 1, 0, 0, -6, 540, 0, 231},
		{1, 0, 6, 0, 0, 50, 0, 0},
		{0, 0, 0, 5, 0, 0, -100, 0},
		{0, 0, 0, -10, 0, 0, 20, 0},
		{1, 0, 6, 0, 0, 600, 0, 0},
		{1, 0, 6, 0, 0, 790, 0, 0},
	};
	/**
	 * Read only by enemy opcodes 10 and 12 when they switch state, and only columns 0 to 4. Both
	 * rows have zero velocity, so they set facing alone: row 0 faces 1 with true and row 1 faces 0
	 * with false.
	 */
	private static int[][] altMotionParams = {
		{1, 0, 0, 0, 00, 0, 000, 150},
		{0, 1, 0, 0, 00, 0, 000, 150},
	};
	// each command row holds groups of four values: type, slot, opcode, param
	private static int[][][] scripts = {
		{
			{3, 0, 1, 0},{3, 0, 4, 0, 3, 0, 4, 1},{2, 0, 1, 0, 2, 1, 1, 0},{3, 0, 3, 0},
			{3, 0, 5, 0},{3, 0, 1, 1},{2, 0, 10, 0},{3, 1, 2, 0},{2, 0, 1, 0},{2, 0, 10, 0},{2, 1, 20, 1},
			{3, 0, 5, 1},{2, 0, 1, 2, 2, 1, 21, 1},{3, 0, 1, 2},{3, 0, 4, 2},{2, 2, 2, 0},{3, 0, 1, 3},
			{2, 2, 10, 1},{2, 0, 1, 5},{2, 0, 20, 1},{2, 2, 1, 0, 2, 0, 21, 1},{2, 0, 21, 1},{2, 0, 21, 1},
			{2, 2, 1, 2},{2, 2, 1, 2},{2, 2, 23, 5},{3, 0, 1, 4},{2, 2, 23, 0, 2, 0, 21, 1},{2, 2, 23, 2},
			{2, 2, 23, 2},
		},
		{
			{0, 0, 5, 11},{3, 0, 6, 0},{3, 0, 9, 0},{1, 0, 1, 1},{3, 0, 4, 3},{3, 0, 4, 4},{3, 0, 4, 5},
			{3, 0, 1, 5},{1, 0, 1, 1},{3, 0, 6, 0},{1, 0, 22, 0},{0, 0, 5, 6},{3, 0, 1, 6},{0, 0, 1, 0},
			{0, 0, 19, 5},{0, 0, 10, 0},{0, 0, 19, 5},{0, 0, 11, 0},{0, 0, 19, 5},{0, 0, 12, 0},{0, 0, 19, 5},
			{0, 0, 13, 2},{3, 0, 5, 3},{0, 0, 1, 0},{0, 0, 19, 5},{0, 0, 14, 0},{0, 0, 1, 2},{2, 3, 1, 3},
			{3, 0, 1, 15},{2, 3, 1, 3},{2, 3, 5, 7},{2, 3, 1, 1},{3, 0, 3, 1},{0, 0, 5, 8},{3, 0, 1, 18},
			{2, 4, 3, 9, 2, 5, 2, 10},{0, 0, 19, 5},{0, 0, 10, 0},{0, 0, 19, 5},{0, 0, 11, 0},{0, 0, 19, 5},
			{0, 0, 12, 0},{0, 0, 19, 5},{0, 0, 13, 0},{3, 0, 5, 3},{0, 0, 1, 0},{0, 0, 19, 7},{0, 0, 17, 0},
			{0, 0, 1, 0},{0, 0, 5, 14},{0, 0, 19, 9},{0, 0, 16, 0},{0, 0, 1, 0},{0, 0, 19, 9},{0, 0, 18, 0},
			{0, 0, 1, 2},{3, 0, 5, 0},{3, 0, 1, 19},{0, 0, 1, 0},{0, 0, 5, 15},{0, 0, 1, 2},
		},
		{
			{0, 0, 5, 11},{3, 0, 6, 0},{3, 0, 9, 2},
			{3, 0, 1, 10},{3, 0, 7, 2},{1, 2, 22, 2},{1, 2, 22, 2},
		},
		{
			{0, 0, 1, 0},
			{2, 7, 7, 12, 2, 8, 7, 12},
			{3, 0, 1, 11},
			{2, 0, 1, 3, 2, 1, 1, 3},
			{2, 0, 1, 3, 2, 1, 1, 3},
		},		
		{
			{0, 0, 5, 11},{3, 0, 6, 0},{3, 0, 9, 1},
			{3, 0, 1, 7},
			{3, 0, 7, 1},{1, 1, 22, 0},{1, 0, 22, 0},
		},
		{
			{0, 0, 1, 0},
			{3, 0, 8, 0},{3, 0, 9, 1},
			{3, 0, 1 , 8},
			{3, 0, 8 , 1},{1, 1, 22, 0},{1, 0, 22, 0},
		},
		{
			{0, 0, 1, 0},
			{2, 3, 1, 3},
			{2, 3, 7, 12},
			{3, 0, 1, 9},
			{2, 3, 1, 3},
			{2, 3, 1, 3},
		},		
		{
			{0, 0, 5, 11},{3, 0, 6, 0},{3, 0, 9, 0},
			{3, 0, 1, 12},{3, 0, 7, 0},{1, 0, 22, 0},{1, 0, 22, 0},
		},
		{
			{0, 0, 1, 0},{2, 3, 1, 3},{2, 6, 5, 12},
			{3, 0, 1, 13},
			{2, 3, 1, 3},{2, 3, 1, 3},
		},	
		{
			{0, 0, 5, 11},{3, 0, 6, 0},{3, 0, 9, 2},
			{3, 0, 1, 16},{3, 0, 7, 2},{1, 2, 22, 2},{1, 2, 22, 2},
		},
		{
			{0, 0, 1, 0},{2, 9, 2, 13},
			{3, 0, 1, 17},
			{2, 3, 1, 3},
		},		
		{
			{0, 0, 1, 0},
			{3, 0, 8, 0},{3, 0, 9, 2},
			{3, 0, 1, 14},
			{3, 0, 8, 2},{1, 2, 22, 0},{1, 0, 22, 0},
		}
	};

	/**
	 * Chooses the enemy slot that enemy opcode 2 with target 9, and enemy opcode 7 with any
	 * target, act on. The index is not checked against Game.enemies.
	 */
	public static void setBossIndex(int index){
		bossIndex = index;
	}
	/**
	 * Gate for step. The two start methods set it, and endScript clears it, then sets it again
	 * when script 0 chains into script 1.
	 */
	private static boolean running;
	/**
	 * Stays -1 until a script starts. It indexes scripts, and it decides what endScript does next
	 * and where prepareStage takes enemy data from. It is package-visible.
	 */
	static int currentScript = -1;
	/**
	 * Row of the current script that step dispatches. The handlers here only ever increase it, by
	 * at most one per handled group 0 command in a frame, and the start methods set it back to 0.
	 */
	static int commandIndex;
	/**
	 * Enemy slot used in place of a row's target, set through setBossIndex.
	 */
	private static int bossIndex;
	// Enemies take a queued state only while this is not 0.
	static int aiLevel = 1;
	
	/**
	 * Always starts script 0 and sets Game.stage from startValues[0] before the first step.
	 * waitCounter keeps whatever value it had.
	 */
	public static void startFirstScript(int mode) {
		running = true;
		currentScript = 0;
		Game.stage = startValues[currentScript];
		commandIndex = 0;
	}
	
	/**
	 * index must be a valid index into scripts, or step will throw on its first call. Game.stage
	 * and waitCounter are left as they were.
	 */
	public static void startScript(int index) {
		running = true;
		currentScript = index;
		commandIndex = 0;
	}
	
	/**
	 * Runs one frame of the current script: it dispatches every group of the current row, then
	 * updates units, then checks whether the script has ended. It returns at once while no script
	 * is running.
	 */
	public static void step() {
		if (!isRunning()) {
			return;
		}
		// Values of a group's type column; a group with any other type is skipped by the switch.
		final int playerType = 0, npcType = 1, spriteType = 2, actorType = 3;
		int thisScript = currentScript;
		// Copying the row keeps this frame's reads on one row. Without it, a group after an
		// advance would read the next row, or index past the end of the script when the last row
		// was reached.
		int thisRow = commandIndex;
		
		// Each command row is read as groups of four values, and every group runs in the same
		// frame. Only group 0 may advance commandIndex or count waitCounter. Once group 0
		// advances, the later groups still come from this frame's row; the new row runs next
		// frame. A row whose length is not a multiple of four has its extra values ignored.
		for (int n = 0; n < scripts[thisScript][thisRow].length / 4; n++) {
			// n << 2 is n * 4. For the row {2, 0, 1, 0, 2, 1, 1, 0}, group 1 starts at 4 and reads
			// type 2, slot 1, opcode 1, param 0.
			int groupStart = n << 2;
			int type = scripts[thisScript][thisRow][groupStart];
			int dataSlot = scripts[thisScript][thisRow][groupStart + 1];
			int opcode = scripts[thisScript][thisRow][groupStart + 2];
			int param = scripts[thisScript][thisRow][groupStart + 3];
			
			switch (type) {
			case playerType:
				switch (opcode) {
				case 1:// --坐
					// Every frame this runs, the player is put in state 0, turned to
					// durations[param][0], stopped and set down at y 0. It then holds there for
					// durations[param][1] frames. Param 2, {1, 10}, faces 1 and advances on the
					// tenth frame.
					Game.player.setState(0);
					Game.player.setFacing(durations[param][0], true);
					Game.player.setVelocity(0, 0, 0);
					Game.player.y = 0;
					// The n == 0 test comes first, so groups after the first neither count frames
					// nor advance.
					if (n == 0 && ++waitCounter >= durations[param][1]) {
						waitCounter = 0;
						commandIndex++;
					}
					break;
				case 2:
					waitCounter = 0;
					// Motion starts only from state 0, so a player already moving keeps the motion
					// it had. Column 1 of motionParams being 0 is passed to setFacing as true.
					if (Game.player.state == 0) {
						Game.player.setState(1);
						Game.player.setFacing(motionParams[param][0],
								motionParams[param][1] == 0);
						Game.player.setVelocity(motionParams[param][2],
								motionParams[param][3], motionParams[param][4]);
					}
					// Reaching column 5 clamps x to it and moves on.
					if (Game.player.x > motionParams[param][5]) {
						Game.player.x = motionParams[param][5];
						if (n == 0)
							commandIndex++;
						break;
					}
					// Catches x landing exactly on the limit, which the strict test above misses.
					// The break above keeps one frame from advancing twice.
					if (Game.player.x >= motionParams[param][5]) {
						Game.player.x = motionParams[param][5];
						if (n == 0)
							commandIndex++;
					}
					break;
				// Same start as opcode 2, but only a strictly greater x ends the move. A player
				// standing exactly on the limit keeps this row waiting.
				case 5:
					waitCounter = 0;
					if (Game.player.state == 0) {
						Game.player.setState(1);
						Game.player.setFacing(motionParams[param][0],
								motionParams[param][1] == 0);
						Game.player.setVelocity(motionParams[param][2],
								motionParams[param][3], motionParams[param][4]);
					}
					if (Game.player.x > motionParams[param][5]) {
						Game.player.x = motionParams[param][5];
						if (n == 0)
							commandIndex++;
					}
					break;
				// On the first frame the player only switches to state 6. From the next frame the
				// row waits until the animation shows its last frame. Opcodes 11, 12 and 13 below
				// do the same with states 7, 8 and 9.
				case 10:
					waitCounter = 0;
					if (Game.player.state != 6) {
						Game.player.setState(6);
					} else if (Game.player.frameIndex == Game.player.frames.length - 1 && n == 0) {
						commandIndex++;
					}
					break;
				case 11:
					waitCounter = 0;
					if (Game.player.state != 7) {
						Game.player.setState(7);
					} else if (Game.player.frameIndex == Game.player.frames.length - 1 && n == 0) {
						commandIndex++;
					}
					break;
				case 12:
					waitCounter = 0;
					if (Game.player.state != 8) {
						Game.player.setState(8);
					} else if (Game.player.frameIndex == Game.player.frames.length - 1 && n == 0) {
						commandIndex++;
					}
					break;
				case 13:
					waitCounter = 0;
					if (Game.player.state != 9) {
						Game.player.setState(9);
					} else if (Game.player.frameIndex == Game.player.frames.length - 1 && n == 0) {
						commandIndex++;
					}
					break;
				case 14:
					waitCounter = 0;
					// Like opcode 10 with state 27. In addition, frameIndex is reset to 0 when the
					// last frame is reached, in every group, so the animation starts over while
					// the row moves on.
					if (Game.player.state != 27) {
						Game.player.setState(27);
					} else if (Game.player.frameIndex == Game.player.frames.length - 1) {
						Game.player.frameIndex = 0;
						if (n == 0)
							commandIndex++;
					}
					break;
				case 16:
					waitCounter = 0;
					// The velocity of -3 in x is applied every frame, including the frame that
					// only switches to state 14.
					Game.player.setVelocity(-3, 0, 0);
					if (Game.player.state != 14) {
						Game.player.setState(14);
					} else if (Game.player.frameIndex == Game.player.frames.length - 1 && n == 0) {
						commandIndex++;
					}
					break;
				case 17:
					waitCounter = 0;
					// The player is stopped every frame this runs before state 15 plays to its
					// last frame. Opcode 18 does the same with state 25.
					Game.player.setVelocity(0, 0, 0);
					if (Game.player.state != 15) {
						Game.player.setState(15);
					} else if (Game.player.frameIndex == Game.player.frames.length - 1 && n == 0) {
						commandIndex++;
					}
					break;
				case 18:
					waitCounter = 0;
					Game.player.setVelocity(0, 0, 0);
					if (Game.player.state != 25) {
						Game.player.setState(25);
					} else if (Game.player.frameIndex == Game.player.frames.length - 1 && n == 0) {
						commandIndex++;
					}
					break;
				case 19:
					// Stores param as the key the tutorial prompt asks for.
					Game.promptKey = param;
					break;
				}
				break;
			case npcType:
				switch (opcode) {
				case 1:// --坐
					// Same hold as the player's opcode 1 on Game.npcs[dataSlot], except y is left
					// as it is.
					Game.npcs[dataSlot].setState(0);
					Game.npcs[dataSlot].setFacing(durations[param][0], true);
					Game.npcs[dataSlot].setVelocity(0, 0, 0);
					if (n == 0 && ++waitCounter >= durations[param][1]) {
						waitCounter = 0;
						commandIndex++;
					}
					break;
				case 2:
					waitCounter = 0;
					// The start test reads mode, not state as the player's does. Motion is applied
					// whenever mode is not 1, and then left alone while mode stays 1.
					if (Game.npcs[dataSlot].mode != 1) {
						Game.npcs[dataSlot].setState(1);
						Game.npcs[dataSlot].setFacing(motionParams[param][0],
								motionParams[param][1] == 0);
						Game.npcs[dataSlot].setVelocity(motionParams[param][2],
								motionParams[param][3], motionParams[param][4]);
					}
					// The x limit ends the move once reached or passed in the row's x direction.
					if (motionParams[param][2] < 0) {
						if (Game.npcs[dataSlot].x <= motionParams[param][5]) {
							Game.npcs[dataSlot].x = motionParams[param][5];
							if (n == 0)
								commandIndex++;
						}
					} else if (Game.npcs[dataSlot].x >= motionParams[param][5]) {
						Game.npcs[dataSlot].x = motionParams[param][5];
						if (n == 0)
							commandIndex++;
					}
					// For kind 3 NPCs the y limit can advance the row as well, in the same
					// frame as the x limit.
					if (Game.npcs[dataSlot].kind == 3) {
						if (Game.npcs[dataSlot].y > motionParams[param][6]) {
							Game.npcs[dataSlot].y = motionParams[param][6];
							if (n == 0)
								commandIndex++;
							break;
						}
						// Catches y landing exactly on the limit, which the strict test above
						// misses. A kind 3 NPC can therefore advance once for x and once more for
						// y in one frame.
						if (Game.npcs[dataSlot].y >= motionParams[param][6]) {
							Game.npcs[dataSlot].y = motionParams[param][6];
							if (n == 0)
								commandIndex++;
						}
					}
					break;
				// Ends the move once x drops below column 5, which x is then clamped to. Reaching
				// the limit exactly does not end it.
				case 4:
					waitCounter = 0;
					if (Game.npcs[dataSlot].mode != 1) {
						Game.npcs[dataSlot].setState(1);
						Game.npcs[dataSlot].setFacing(motionParams[param][0],
								motionParams[param][1] == 0);
						Game.npcs[dataSlot].setVelocity(motionParams[param][2],
								motionParams[param][3], motionParams[param][4]);
					}
					if (Game.npcs[dataSlot].x < motionParams[param][5]) {
						Game.npcs[dataSlot].x = motionParams[param][5];
						if (n == 0)
							commandIndex++;
					}
					break;
				// Opcodes 8, 9, 13 and 15 only clear waitCounter; they never advance the row.
				case 8:
					waitCounter = 0;
					break;
				case 9:
					waitCounter = 0;
					break;
				case 13:
					waitCounter = 0;
					break;
				case 15:
					waitCounter = 0;
					break;
				case 22:
					// The command advances only on the frame the state changes to 2. If the NPC
					// is already in state 2, the row neither changes it nor advances.
					if (Game.npcs[dataSlot].mode != 2) {
						Game.npcs[dataSlot].setState(2);
						if (n == 0)
							commandIndex++;
					}
					break;
				}
				break;
			case spriteType:
				// dataSlot is passed as the enemy index, so it picks Game.enemies[dataSlot] unless
				// the opcode uses bossIndex instead.
				runSpriteCommand(n, dataSlot, opcode, param);
				break;
			// Type 3 commands ignore the row's second value. runActorCommand gets the group index
			// n as its group, not dataSlot.
			case actorType:
				runActorCommand(n, opcode, param);
				break;
			}
		}
		
		// While Game.clearing is set, the player and enemies stop updating, but NPCs still tick
		// through tickNpcs.
		if (!Game.clearing) {
			// Updates run after every command of this frame, so positions clamped by a command are
			// the ones update starts from. Only enemies whose isLive is true are updated.
			Game.player.update();
			for (int m = 0; m < Game.enemies.length; m++)
				if (Game.enemies[m].isLive())
					Game.enemies[m].update();
		}
		// NPCs are ticked last, after the player and the enemies.
		tickNpcs();			
		// The last row of a script is never dispatched: when commandIndex reaches it, the script
		// ends in the same frame. Script 2 has seven rows and ends when commandIndex becomes 6.
		if (commandIndex >= scripts[currentScript].length - 1)
			endScript();
	}
	
	/**
	 * Only live NPCs are ticked.
	 */
	private static void tickNpcs() {
		// Slots are visited in index order. Called from step every frame, including frames while
		// Game.clearing is set.
		for (int n = 0; n < Game.npcs.length; n++)
			if (Game.npcs[n].isLive())
				Game.npcs[n].update();
	}
	
	/**
	 * group is the group index within the row; only group 0 advances the script.
	 */
	private static void runActorCommand(int group, int opcode, int param) {
		// These are declared before the switch because case labels share one scope; effectSlot is
		// only used by opcode 8 and dialogueIndex only by opcode 1.
		int effectSlot;
		int dialogueIndex;
		switch (opcode) {

		// No-op that leaves the row where it is.
		case 0:
			return;
		// The row advances at once instead of waiting for the dialogue to close. Game.currentScene
		// is set to 7 before openDialogue is called.
		case 1:
			waitCounter = 0;
			if (group == 0)
				commandIndex++;
			dialogueIndex = textIndices[param][0];
			Game.currentScene = 7;
			Game.openDialogue(dialogueIndex, dialogues[dialogueIndex]);
			break;
		case 2:// --震动
			// The shake and its effect only start while scriptEffects[0] is idle, but the command advances
			// either way. So at most one shake starts per command.
			if (!Game.scriptEffects[0].isAlive()) {
				Game.scriptEffects[0].configure(17, 0, 0, 0, 0, 0);
				Game.startVibrate(2, 30);
			}
			if (group == 0)
				commandIndex++;
			break;
		case 3:
			// movementSteps row: [0] direction (1 forces a positive step, 0 a negative one, any
			// other value keeps the sign of [1]), [1] step size, [2] amount added to cameraY each
			// frame, [3] target cameraX.
			int direction = movementSteps[param][0];
			int dx = movementSteps[param][1];
			// Row 0, {1, 5, 0, 300, 0}, gives dx = 5. A row with direction 0 and step 5 would give
			// -5.
			if (direction == 1) {
				dx = Math.abs(dx);
			} else if (direction == 0) {
				dx = -Math.abs(dx);
			}
			Game.cameraX += dx;
			Game.cameraY += movementSteps[param][2];
			// The clamp keeps a 240-wide window inside the map. If the map is shorter than the
			// target plus 240, cameraX stops below the target and the command does not complete.
			// Row 0 scrolls by 5 per frame from 0 to 300, which takes 60 frames.
			if (Game.cameraX < 0) {
				Game.cameraX = 0;
			} else if (Game.cameraX + 240 > StageMap.getMapLength()) {
				Game.cameraX = StageMap.getMapLength() - 240;
			}
			// The finish test uses the same direction column. A direction other than 0 or 1
			// scrolls but has no end test, so it never advances here.
			if (group == 0) {
				if (movementSteps[param][0] == 1) {
					if (Game.cameraX >= movementSteps[param][3])
						commandIndex++;
				} else if (movementSteps[param][0] == 0 && Game.cameraX <= movementSteps[param][3]) {
					commandIndex++;
				}
			}
			break;
		case 4:
			// If reset throws, for example on a param outside Game.enemies, the trace is printed
			// and commandIndex is not advanced, so the same row runs again next frame.
			try {
				// param both picks the enemy slot and the spawnParams row, so it must be below 6
				// and within Game.enemies.
				// Enemy data is read from rows of Enemy.infoCount values. prepareStage sets that
				// to 10, matching the row width of spawnParams. Param 2 reads index 20 (9) and
				// indices 24 to 28 (485, 300, 188, 10, -1). Columns 1 to 3 and 9 of each row are
				// not passed here.
				Game.enemies[param].reset(param, 
				spawnParams[param * Enemy.infoCount], 0, 
				spawnParams[(param * Enemy.infoCount) + 4],
				spawnParams[(param * Enemy.infoCount) + 5],  
				spawnParams[(param * Enemy.infoCount) + 6],  
				0,
				spawnParams[(param * Enemy.infoCount) + 7],  spawnParams[(param * Enemy.infoCount) + 8]);
			
				if (group == 0)
					commandIndex++;
			}	catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:// 等待数帧
			// Only group 0 counts. With waitCounter at 0, param 0 reads 10 and advances on the
			// tenth frame.
			if (group == 0 && ++waitCounter >= waitTimes[param][0]) {
				waitCounter = 0;
				commandIndex++;
			}
			break;
		// Starts effect 2 at placements row param, at x column 1, y column 2 minus 50 and z column
		// 3 plus 10, only while scriptEffects[0] is idle. The row advances either way.
		case 6:
			if (!Game.scriptEffects[0].isAlive()) {
				Game.scriptEffects[0].configure(2, placements[param][1], placements[param][2] - 50, placements[param][3] + 10, 0, 0);
			}
			if (group == 0)
				commandIndex++;
			break;
		case 7:
			// Same as opcode 6 but takes the position of Game.npcs[param]. The scripts place that
			// NPC earlier with opcode 9 and the same param, for example {3, 0, 9, 2} followed
			// later by {3, 0, 7, 2}.
			if (!Game.scriptEffects[0].isAlive()) {
				Game.scriptEffects[0].configure(2, Game.npcs[param].x,
						Game.npcs[param].y - 50,
						Game.npcs[param].z + 10, 0, 0);
			}
			if (group == 0)
				commandIndex++;
			break;
		case 8:
			// A free slot gets an effect at the right edge of the window. If that slot was 0,
			// scriptEffects[0] is now active and the second effect below is skipped. freeSlot
			// returning -1 means no slot was free.
			if ((effectSlot = Game.freeSlot(Game.scriptEffects)) != -1) {
				// x is cameraX + 190, so with cameraX at 300 the effect appears at 490. The y and
				// z offsets match opcode 6.
				Game.scriptEffects[effectSlot].configure(2, Game.cameraX + 240 - 50,
						placements[param][2] - 50, placements[param][3] + 10, 0, 0);
			}
			if (!Game.scriptEffects[0].isAlive()) {
				Game.scriptEffects[0].configure(2, Game.cameraX + placements[param][1],
						placements[param][2] - 50, placements[param][3] + 10, 0, 0);
			}
			if (group == 0)
				commandIndex++;
			break;
		case 9:
			// param indexes both Game.npcs and placements, so it must be 0 to 2. The unit is
			// placed 50 in from the right edge of the 240-wide window; placements column 1 is not
			// used here.
			Game.npcs[param].init(param, placements[param][0], 0, Game.cameraX + 240 - 50,
					placements[param][2], placements[param][3]);
			if (group == 0)
				commandIndex++;
			break;
		}
	}

	
	/**
	 * group is the group index within the row, and target is the enemy index taken from the row.
	 */
	private static void runSpriteCommand(int group, int target, int opcode, int param) {
		switch (opcode) {

		// No-op that leaves the row where it is.
		case 0:
			return;
		case 1:// --坐
			// Same hold as the player's opcode 1 on Game.enemies[target], without touching y.
			Game.enemies[target].setState(0);
			Game.enemies[target].setFacing(durations[param][0], true);
			Game.enemies[target].setVelocity(0, 0, 0);
			if (group == 0 && ++waitCounter >= durations[param][1]) {
				waitCounter = 0;
				commandIndex++;
			}	
			break;
		case 2:
			waitCounter = 0;
			// Target 9 means the boss chosen with setBossIndex, not enemies[9].
			if (target == 9) {
				if (Game.enemies[bossIndex].state != 1) {
					Game.enemies[bossIndex].setState(1);
					Game.enemies[bossIndex].setFacing(motionParams[param][0], motionParams[param][1] == 0);
					Game.enemies[bossIndex].setVelocity(motionParams[param][2], motionParams[param][3], motionParams[param][4]);
				}
				// For the boss, z below column 7 is raised to it and advances the row.
				if (Game.enemies[bossIndex].z < motionParams[param][7]) {
					Game.enemies[bossIndex].z = motionParams[param][7];
					if (group == 0)
						commandIndex++;
				}
				// The y test adds the row's y velocity first, ending the move one step early. Row
				// 13, {0, 0, 0, -10, 0, 0, 20, 0}, ends once y + (-10) < 20, that is once y is
				// below 30, and then sets y to 20 and marks the boss finished. The z and y tests
				// can both advance in the same frame.
				if (Game.enemies[bossIndex].y + motionParams[param][3] < motionParams[param][6]) {
					Game.enemies[bossIndex].y = motionParams[param][6];
					if (group == 0) {
						commandIndex++;
						Game.enemies[bossIndex].finished = true;
					}
				}
				break;
			}
			// Unlike opcodes 3, 5 and 7, motion is applied whenever state is not 1, not just from
			// state 0.
			if (Game.enemies[target].state != 1) {
				Game.enemies[target].setState(1);
				Game.enemies[target].setFacing(motionParams[param][0],
						motionParams[param][1] == 0);
				Game.enemies[target].setVelocity(motionParams[param][2],
						motionParams[param][3], motionParams[param][4]);
			}
			// z below column 7 is raised to it and advances the row.
			if (Game.enemies[target].z < motionParams[param][7]) {
				Game.enemies[target].z = motionParams[param][7];
				if (group == 0)
					commandIndex++;
			}
			// The y limit ends the move once reached or passed in the row's y direction.
			if (motionParams[param][3] < 0) {
				if (Game.enemies[target].y <= motionParams[param][6]) {
					Game.enemies[target].y = motionParams[param][6];
					if (group == 0)
						commandIndex++;
				}
				break;
			}
			if (Game.enemies[target].y >= motionParams[param][6]) {
				Game.enemies[target].y = motionParams[param][6];
				if (group == 0)
					commandIndex++;
			}
			break;
		// Starts motion only from state 0 and ends once z goes above column 7. Row 9, {1, 1, 0, 0,
		// 6, 540, 0, 231}, moves z by 6 and ends when z passes 231, clamping it there.
		case 3:
			waitCounter = 0;
			if (Game.enemies[target].state == 0) {
				Game.enemies[target].setState(1);
				Game.enemies[target].setFacing(motionParams[param][0],
						motionParams[param][1] == 0);
				Game.enemies[target].setVelocity(motionParams[param][2],
						motionParams[param][3],
						motionParams[param][4]);
			}
			if (Game.enemies[target].z > motionParams[param][7]) {
				Game.enemies[target].z = motionParams[param][7];
				if (group == 0)
					commandIndex++;
			}
			break;
		// Starts motion only from state 0 and ends once x goes above column 5. Row 7 moves x by 6
		// and ends when x passes 600; row 12 has limit 0 in x.
		case 5:
			waitCounter = 0;
			if (Game.enemies[target].state == 0) {
				Game.enemies[target].setState(1);
				Game.enemies[target].setFacing(motionParams[param][0],
						motionParams[param][1] == 0);
				Game.enemies[target].setVelocity(motionParams[param][2],
						motionParams[param][3],
						motionParams[param][4]);
			}
			if (Game.enemies[target].x > motionParams[param][5]) {
				Game.enemies[target].x = motionParams[param][5];
				if (group == 0)
					commandIndex++;
			}
			break;
		case 7:
			waitCounter = 0;
			// This opcode always moves the boss chosen with setBossIndex, whatever target the
			// row names. It finishes when y goes above column 6, which is then clamped.
			if (Game.enemies[bossIndex].state == 0) {
				Game.enemies[bossIndex].setState(1);
				Game.enemies[bossIndex].setFacing(motionParams[param][0],
						motionParams[param][1] == 0);
				Game.enemies[bossIndex].setVelocity(motionParams[param][2],
						motionParams[param][3],
						motionParams[param][4]);
			}
			// Row 12, {0, 0, 0, 5, 0, 0, -100, 0}, moves y by 5 and ends once y is above -100,
			// setting it to -100.
			if (Game.enemies[bossIndex].y > motionParams[param][6]) {
				Game.enemies[bossIndex].y = motionParams[param][6];
				if (group == 0)
					commandIndex++;
			}
			break;
		// Clears waitCounter and returns without advancing; opcodes 13 and 15 below do the same.
		case 8:
			waitCounter = 0;
			return;
		// The frame that switches to state 11 returns early, so the last-frame test starts on the
		// following frame. On the last frame, frameIndex is reset to 0 in every group.
		case 9:
			waitCounter = 0;
			if (Game.enemies[target].state != 11) {
				Game.enemies[target].setState(11);
				return;
			}
			if (Game.enemies[target].frameIndex == Game.enemies[target].frames.length - 1) {
				Game.enemies[target].frameIndex = 0;
				if (group == 0)
					commandIndex++;
			}
			break;
		// Like opcode 9 with state 6, but on entry it also sets facing and velocity from
		// altMotionParams. Opcode 12 below does the same with state 8.
		case 10:
			waitCounter = 0;
			if (Game.enemies[target].state != 6) {
				Game.enemies[target].setState(6);
				Game.enemies[target].setFacing(altMotionParams[param][0], altMotionParams[param][1] == 0);
				Game.enemies[target].setVelocity(altMotionParams[param][2], altMotionParams[param][3], altMotionParams[param][4]);
				return;
			}
			if (Game.enemies[target].frameIndex == Game.enemies[target].frames.length - 1) {
				Game.enemies[target].frameIndex = 0;
				if (group == 0)
					commandIndex++;
			}
			break;
		// Returns without clearing waitCounter or advancing.
		case 11:
			return;
		case 12:
			waitCounter = 0;
			if (Game.enemies[target].state != 8) {
				Game.enemies[target].setState(8);
				Game.enemies[target].setFacing(altMotionParams[param][0], altMotionParams[param][1] == 0);
				Game.enemies[target].setVelocity(altMotionParams[param][2], altMotionParams[param][3], altMotionParams[param][4]);
				return;
			}
			if (Game.enemies[target].frameIndex == Game.enemies[target].frames.length - 1) {
				Game.enemies[target].frameIndex = 0;
				if (group == 0)
					commandIndex++;
			}
			break;
		case 13:
			waitCounter = 0;
			return;
		case 15:
			waitCounter = 0;
			return;
		// Entering state 3 clears finished, the flag that enemy opcode 2 sets on the boss. The row
		// then advances when the animation reaches its last frame, resetting frameIndex to 0.
		case 20:
			waitCounter = 0;
			if (Game.enemies[target].state != 3) {
				Game.enemies[target].setState(3);
				Game.enemies[target].finished = false;
				return;
			}
			if (Game.enemies[target].frameIndex == Game.enemies[target].frames.length - 1) {
				Game.enemies[target].frameIndex = 0;
				if (group == 0)
					commandIndex++;
			}
			break;
		case 21:
			// x of kind 1 enemies moves back 20 every frame this runs, including the frame that
			// finishes. durations[1][1] is 0, so the {…21, 1} rows last one frame.
			if (Game.enemies[target].state != 5) {
				Game.enemies[target].setState(5);
			}
			// The state is set before the counter check, so state 5 is in place even on a
			// one-frame hold.
			if (group == 0 && ++waitCounter >= durations[param][1]) {
				waitCounter = 0;
				commandIndex++;
			}
			if (Game.enemies[target].kind == 1)
				Game.enemies[target].x -= 20;
			break;
		// Unlike opcode 20, setState(16) is called every frame this runs, not only on change. Only
		// durations column 1 is read: param 5 gives {1, 9} and advances on the ninth frame.
		case 23:
			Game.enemies[target].setState(16);
			if (group == 0 && ++waitCounter >= durations[param][1]) {
				waitCounter = 0;
				commandIndex++;
			}
			break;
		}
	}

	/**
	 * True from a start call until endScript runs without chaining.
	 */
	public static boolean isRunning() {
		return running;
	}

	private static void endScript() {
		// Runs once, from step, in the frame commandIndex reaches the last row. needsRedraw and
		// running are cleared for every script.
		Game.needsRedraw = false;
		running = false;
		if (currentScript == 0) {
			Game.changeScene(0);
			Game.requestLoad((byte) 4);
			// Script 0 chains straight into script 1. running was cleared above and is set again
			// here.
			startScript(1);
		} else if (currentScript == 1) {
			// After script 1, enemy flag 1 is set and flag 0 cleared, then the scene changes to
			// 12, load 3 is requested and the game goes to the menu state.
			Game.enemyAlive[1] = 1;
			Game.enemyAlive[0] = 0;
			Game.changeScene(12);
			Game.requestLoad((byte) 3);
			// Scripts other than 0 and 1 take neither branch and only clear running and reset
			// spawning below.
			Game.state = Game.STATE_MENU;
		}
		// The free-play enemy spawning is reset and marked not ready whenever any script ends.
		Game.resetSpawns();
		// Runs after the branches, so it also follows the chained start of script 1.
		Game.spawnReady = false;
	}	
	
	public static void prepareStage(){
		// The row width is set before the branch, so both data sources are read in rows of ten.
		Enemy.infoCount = 10;
		if (currentScript == 0 || currentScript == 1) {
			// Scripts 0 and 1 take their enemy rows from spawnParams, the same table actor opcode
			// 4 reads.
			Enemy.infoData = spawnParams;
		} 
		else {
			try {
				// Any other currentScript, including -1 before a script has started, loads by
				// StageMap.stepOffsets[Game.stage] plus Game.subStage. A failure is printed and
				// not rethrown.
				Enemy.loadIndex(StageMap.stepOffsets[Game.stage] + Game.subStage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
